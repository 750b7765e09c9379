/*
 * Unit tests of a future type and a chain type. Each future is an anonymous subclass whose b
 * method counts its own calls and either returns "result N" or throws the exception it was given.
 * Every future shares one callback that records completions, failures and cancels in told, so each
 * test checks told as an ordered list of events. The last test builds a chain with adds at both
 * ends and reads back its list.
 */
package c.a.a.a;

import static org.junit.Assert.*;

import cz.msebera.android.httpclient.concurrent.FutureCallback;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public class LockFutureAndChainTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> told = new ArrayList<>();
    private final FutureCallback<String> callback = new FutureCallback<String>() {
        public void completed(String result) { told.add("completed " + result); }
        public void failed(Exception ex) { told.add("failed " + ex.getMessage()); }
        public void cancelled() { told.add("cancelled"); }
    };

    /** Computes "result N" on the Nth call, or throws what it is given. */
    private c.a.a.a.e.a_2<String> future(Exception thrown) {
        return new c.a.a.a.e.a_2<String>(new ReentrantLock(), callback) {
            // Counts calls on this future only, so "result N" shows how many times the work ran.
            int calls;
            public String b(long timeout, TimeUnit unit) throws IOException, InterruptedException, TimeoutException {
                calls++;
                if (thrown instanceof IOException) throw (IOException) thrown;
                // The timeout is thrown only on the first call, so a later get can still succeed
                // with "result 2".
                if (thrown instanceof TimeoutException && calls == 1) throw (TimeoutException) thrown;
                return "result " + calls;
            }
        };
    }

    @Test
    public void futureIsComputedOnceByTheFirstGetAndTheCallbackToldOnce() throws Exception {
        Future<String> future = future(null);
        assertEquals("result 1", future.get());
        // The timed get is expected to return the stored "result 1" without running b again; told
        // holding one entry shows the callback fired once.
        assertEquals("result 1", future.get(1, TimeUnit.SECONDS));
        assertTrue(future.isDone());
        // Cancelling a future that is already done is expected to return false and to leave it not
        // cancelled.
        assertFalse(future.cancel(true));
        assertFalse(future.isCancelled());
        assertEquals(List.of("completed result 1"), told);
    }

    @Test
    public void cancelBeforeDoneWakesWaitersAndGetReturnsNull() throws Exception {
        c.a.a.a.e.a_2<String> future = future(null);
        // The expected told of "cancelled" then "interrupted" means the cancel must end this wait
        // with an InterruptedException rather than a normal return.
        Thread waiter = new Thread(() -> {
            try {
                future.a(null);
                told.add("woke");
            } catch (InterruptedException e) {
                told.add("interrupted");
            }
        });
        waiter.start();
        // Gives the waiter time to block before the cancel arrives.
        Thread.sleep(100);
        assertTrue(future.cancel(false));
        waiter.join(2000);
        assertTrue(future.isCancelled());
        assertFalse(future.cancel(false));
        assertNull(future.get());
        assertEquals(List.of("cancelled", "interrupted"), told);
        // A fresh future waited on until 20 ms from now is expected to return false once that
        // deadline passes with nothing done.
        assertFalse(future(null).a(new Date(System.currentTimeMillis() + 20)));
    }

    @Test
    public void anIOExceptionFailsTheFutureAndATimeoutLeavesItNotDone() throws Exception {
        c.a.a.a.e.a_2<String> failing = future(new IOException("broken"));
        try {
            failing.get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
        assertTrue(failing.isDone());
        // After a failure, get is expected to return null instead of throwing again.
        assertNull(failing.get());

        c.a.a.a.e.a_2<String> slow = future(new TimeoutException("slow"));
        try {
            // The first call of b throws TimeoutException, which get passes on while leaving the
            // future not done.
            slow.get(5, TimeUnit.MILLISECONDS);
            fail();
        } catch (TimeoutException e) {
            assertFalse(slow.isDone());
        }
        assertEquals("result 2", slow.get());
        assertEquals(List.of("failed broken", "completed result 2"), told);
    }

    @Test
    public void chainHoldsOneElementPerClassWithFrontAndBackAdds() {
        c.a.a.a.f.a_2<Object> chain = new c.a.a.a.f.a_2<>();
        chain.b("s1", 1, null).a(2L, 'c', null).b("s2").a((Object[]) null).c(3);
        // Each class keeps one element: "s2" displaces "s1", 3 displaces 1 and nulls are skipped;
        // the expected order puts 3 in front and "s2" at the end.
        assertEquals(List.of(3, 'c', 2L, "s2"), chain.e());
        chain.e().clear();
        // Clearing the list that e returned is expected to leave the chain's four elements in
        // place.
        assertEquals(4, chain.e().size());
    }
}
