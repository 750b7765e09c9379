package c.a.a.a.f;

import cz.msebera.android.httpclient.annotation.NotThreadSafe;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A typed list that holds at most one element of each class.
 */
@NotThreadSafe
public final class a_2<E> {

    /**
     * The elements in chain order.
     */
    public final LinkedList<E> a = new LinkedList<>();

    /**
     * The element currently held for each class.
     */
    public final Map<Class<?>, E> a_5 = new HashMap<>();


    /**
     * Each element goes to the front in turn, so a(x, y) leaves y, x ahead of the rest. A null
     * array or null elements are skipped.
     */
    public a_2<E> a(final E... es) {
        if(es == null)
            return this;
        for (final E e : es) {
            c(e);
        }
        return this;
    }


    /**
     * Appends in argument order. Nulls are skipped.
     */
    public a_2<E> b(final E... es) {
        if(es == null)
            return this;
        for (final E elem : es) {
            d(elem);
        }
        return this;
    }


    public a_2<E> c(final E t) {
        if(t == null)
            return this;
        f(t);
        a.addFirst(t);
        return this;
    }


    public a_2<E> d(final E t) {
        if(t == null)
            return this;
        f(t);
        a.addLast(t);
        return this;
    }


    /**
     * @return a copy of the items
     */
    public LinkedList<E> e() {
        return new LinkedList<>(a);
    }

    // Drops the element held for the same class and records the new one.
    public final void f(final E t) {
        // Keyed by exact runtime class, so a subclass instance does not replace its superclass's
        // entry. Removing the old element first keeps one element per class in the chain.
        final E existing = a_5.remove(t.getClass());
        if (existing != null) {
            a.remove(existing);
        }
        a_5.put(t.getClass(), t);
    }
}
