package com.briterio.user.model.provider;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Triplet<F, S, T> {
    /**
     * The first element of type F.
     */
    @NonNull
    public final F first;

    /**
     * The second element of type S.
     */
    @NonNull
    public final S second;

    /**
     * The third element of type T.
     */
    @Nullable
    public final T third;

    /**
     * Creates a triplet with the specified items.
     */
    public Triplet(@NonNull F f, @NonNull S s) {
        first = f;
        second = s;
        third = null;
    }

    public Triplet(@NonNull F f, @NonNull S s, @Nullable T t) {
        first = f;
        second = s;
        third = t;
    }

    /**
     * Indicates whether some other object is equal to this triplet. An object is equal to this triplet if
     * it is a {@code Triplet} and each of its items is equal to the corresponding item in this
     * triplet.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Triplet)) {
            return false;
        }

        Triplet<?, ?, ?> triplet = (Triplet<?, ?, ?>) o;
        return objectsEqual(triplet.first, first) &&
                objectsEqual(triplet.second, second) &&
                objectsEqual(triplet.third, third);
    }

    private static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    @Override
    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) ^
                (second == null ? 0 : second.hashCode()) ^
                (third == null ? 0 : third.hashCode());
    }

    @Override
    public String toString() {
        return "Triplet{" + first + " " + second + " " + third + "}";
    }

    /**
     * Convenience method for creating an appropriately typed triplet.
     *
     * @param f the first object in the triplet
     * @param s the second object in the triplet
     * @param t the third object in the triplet
     * @return a triplet holding references to {@code f}, {@code s} and {@code t}
     */
    public static <A, B, C> Triplet <A, B, C> create(A f, B s, C t) {
        return new Triplet<>(f, s, t);
    }

    public static <A, B, C> Triplet <A, B, C> create(A f, B s) {
        return new Triplet<>(f, s);
    }
}
