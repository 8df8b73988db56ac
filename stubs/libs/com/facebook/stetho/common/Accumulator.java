/*
 * Stand-in for Stetho's Accumulator (com.facebook.stetho:stetho, not served here), which the project's
 * ArrayListAccumulator implements.
 */
package com.facebook.stetho.common;

public interface Accumulator<E> {
    void store(E object);
}
