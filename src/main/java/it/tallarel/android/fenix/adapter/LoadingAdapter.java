/*
 * Gives a list one placeholder row while data loads. The row reports itself disabled, so it cannot
 * be clicked or selected, and getView reuses any recycled view instead of inflating again.
 */
package it.tallarel.android.fenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.tallarel.android.fenix.R;

/**
 * A single, disabled row with a progress spinner, shown while a list loads.
 */
public class LoadingAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    public LoadingAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        // The row is inflated without being attached, so the list adds it itself; the container
        // still supplies its layout params.
        return view != null ? view : mInflater.inflate(R.layout.list_item_loading, container, false);
    }
}
