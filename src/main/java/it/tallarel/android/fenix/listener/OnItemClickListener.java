/*
 * Generic callback that receives the item a user picked.
 */
package it.tallarel.android.fenix.listener;

public interface OnItemClickListener<T> {
    void onItemSelected(T item);
}
