/*
 * Generic result of loading stored items of type T for one account.
 */
package it.tallarel.android.fenix.events.loader;

import java.util.List;

public abstract class BaseLoaderEvent<T> {
    public boolean success;
    public long accountId;
    public List<T> data;

    /**
     * Success form: stores the account and items and sets success to true.
     */
    public BaseLoaderEvent(long accountId, List<T> data) {
        this.accountId = accountId;
        this.data = data;
        this.success = true;
    }

    /**
     * Flag-only form: accountId keeps its default of 0 and data stays null.
     */
    public BaseLoaderEvent(boolean success) {
        this.success = success;
    }
}
