/*
 * Returns a new, mutable, empty ArrayList on every call.
 */
package it.tallarel.android.fenix.util;

import java.util.ArrayList;

public class Lists {

    public static <T> ArrayList<T> emptyList() {
        return new ArrayList<>();
    }
}
