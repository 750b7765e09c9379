package c.a.a.a.e;

import cz.msebera.android.httpclient.annotation.ThreadSafe;
import cz.msebera.android.httpclient.concurrent.FutureCallback;
import cz.msebera.android.httpclient.util.Args;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * {@link Future} whose result is computed by {@link #b(long, TimeUnit)} on the first call
 * to {@link #get(long, TimeUnit)}, while holding the given lock.
 *
 * @param <T> the future result type of an asynchronous operation.
 */
@ThreadSafe
public abstract class a_2<T> implements Future<T> {

    /**
     * The lock guards the done flag, the result and the callback calls. The condition is made from
     * it, so waiters in a(Date) and signallers in c() and cancel() share one monitor.
     */
    public final Lock a_6;
    public final Condition a_7;
    public final FutureCallback<T> a_8;

    // done
    public volatile boolean b;
    // cancelled
    public volatile boolean a_5;
    // result
    public T a;

    public a_2(final Lock lock, final FutureCallback<T> callback) {
        super();
        this.a_6 = lock;
        this.a_7 = this.a_6.newCondition();
        this.a_8 = callback;
    }

    /**
     * Waits on the condition until woken up, cancelled or the deadline expires.
     *
     * @param deadline the deadline, or {@code null} to wait without limit.
     * @return {@code false} if the deadline expired, otherwise {@code true}
     * @throws InterruptedException if thread gets interrupted or the future is cancelled.
     */
    public boolean a(final Date deadline) throws InterruptedException {
        this.a_6.lock();
        try {
            // Checked before waiting, so a future that is already cancelled never blocks.
            if (this.a_5) {
                throw new InterruptedException("Operation interrupted");
            }
            boolean success;
            if (deadline != null) {
                success = this.a_7.awaitUntil(deadline);
            } else {
                this.a_7.await();
                success = true;
            }
            // Checked again after waking because cancel() signals all waiters. A wake caused by
            // cancelling ends in an InterruptedException, not a true return.
            if (this.a_5) {
                throw new InterruptedException("Operation interrupted");
            }
            return success;
        } finally {
            this.a_6.unlock();
        }
    }

    /**
     * Wakes up all the threads waiting on the condition.
     */
    public void c() {
        this.a_6.lock();
        try {
            this.a_7.signalAll();
        } finally {
            this.a_6.unlock();
        }
    }

    /**
     * Computes the result. This method gets invoked by {@link #get(long, TimeUnit)}
     * before the future is marked as done.
     *
     * @param timeout The maximum time to wait
     * @param unit The time unit of the timeout argument
     * @throws IOException I/O error
     * @throws InterruptedException if this threads gets interrupted
     * @throws TimeoutException in case of timeout
     */
    public abstract T b(
            long timeout, TimeUnit unit) throws IOException, InterruptedException, TimeoutException;

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        this.a_6.lock();
        try {
            // Only the first completion counts. Once done, whether computed, failed or cancelled,
            // cancel returns false and the callback hears nothing more.
            if (this.b) {
                return false;
            }
            this.b = true;
            this.a_5 = true;
            if (this.a_8 != null) {
                this.a_8.cancelled();
            }
            // Wakes threads parked in a(Date) so they see the cancelled flag.
            this.a_7.signalAll();
            return true;
        } finally {
            this.a_6.unlock();
        }
    }

    @Override
    public boolean isCancelled() {
        return this.a_5;
    }

    @Override
    public boolean isDone() {
        return this.b;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            // A zero timeout is passed to b as it stands. TimeoutException is wrapped because
            // get() cannot declare it.
            return get(0, TimeUnit.MILLISECONDS);
        } catch (TimeoutException ex) {
            throw new ExecutionException(ex);
        }
    }

    @Override
    public T get(
            final long timeout,
            final TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        Args.notNull(timeUnit, "Time unit");
        this.a_6.lock();
        try {
            // Done also covers the failed and cancelled states. After an IOException, a is null,
            // so later calls return null instead of throwing.
            if (this.b) {
                return this.a;
            }
            // b runs under the lock, so concurrent callers queue up and only the first computes.
            // If b throws InterruptedException or TimeoutException, done stays false and the next
            // call computes again.
            this.a = b(timeout, timeUnit);
            this.b = true;
            if (this.a_8 != null) {
                this.a_8.completed(this.a);
            }
            return this.a;
        } catch (IOException ex) {
            this.b = true;
            this.a = null;
            if (this.a_8 != null) {
                this.a_8.failed(ex);
            }
            throw new ExecutionException(ex);
        } finally {
            this.a_6.unlock();
        }
    }

}
