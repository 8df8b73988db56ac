/*
 * An ArrayList that also acts as an Accumulator, storing each item by appending it.
 */
package com.facebook.stetho.common;

import java.util.ArrayList;

public final class ArrayListAccumulator<E> extends ArrayList<E> implements Accumulator<E> {
  @Override
  public void store(E item) {
    add(item);
  }
}
