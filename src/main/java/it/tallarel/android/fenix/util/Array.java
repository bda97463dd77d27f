/*
 * An ArrayList copied from a given list, with first and last element helpers and an append that
 * returns the new index.
 */
package it.tallarel.android.fenix.util;

import java.util.ArrayList;
import java.util.List;

public class Array<E> extends ArrayList<E> {

  public Array (List<E> src) {
    super (src);
  }

  /**
   * On an empty list the index is -1, so get throws IndexOutOfBoundsException.
   */
  public E getLastObject () {
    return this.get (this.size () - 1);
  }

  public E getFirstObject () {
    return this.get (0);
  }

  public int put (E object) {
    this.add (object);
    return this.size () - 1;
  }

}
