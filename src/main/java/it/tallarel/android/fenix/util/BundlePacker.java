/*
 * Builds an Android Bundle with chained put calls. Each put writes into the one Bundle the packer
 * holds and returns the same packer, and pack returns that Bundle itself. The constructor is
 * private, so instances come from get.
 */
package it.tallarel.android.fenix.util;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class BundlePacker {

    /**
     * pack hands out this same instance, so puts made after pack still change the Bundle already
     * returned.
     */
    private Bundle mBundle = new Bundle();

    public static BundlePacker get() {
        return new BundlePacker();
    }

    private BundlePacker() {

    }

    public BundlePacker putBoolean(String key, boolean value) {
        mBundle.putBoolean(key, value);
        return this;
    }

    public BundlePacker putString(String key, String value) {
        mBundle.putString(key, value);
        return this;
    }

    public BundlePacker putStringList(String key, ArrayList<String> value) {
        mBundle.putStringArrayList(key, value);
        return this;
    }

    /**
     * Despite sharing the list overload's name, this stores a String array, so read it back with
     * getStringArray, not getStringArrayList.
     */
    public BundlePacker putStringList(String key, String[] value) {
        mBundle.putStringArray(key, value);
        return this;
    }

    public BundlePacker putLong(String key, long value) {
        mBundle.putLong(key, value);
        return this;
    }

    public BundlePacker putInt(String key, int value) {
        mBundle.putInt(key, value);
        return this;
    }

    public BundlePacker putSerializable(String key, Serializable value) {
        mBundle.putSerializable(key, value);
        return this;
    }

    public BundlePacker putParcelable(String key, Parcelable value) {
        mBundle.putParcelable(key, value);
        return this;
    }

    public BundlePacker putBundle(String key, Bundle value) {
        mBundle.putBundle(key, value);
        return this;
    }

    public Bundle pack() {
        return mBundle;
    }
}
