/*
 * Lets subclasses build list rows in two steps: getView calls newView only when the list offers no
 * recycled row, then always calls bindView with the item at that position. Subclasses still supply
 * getCount and getItemId, which BaseAdapter leaves abstract. Drop-down rows take the same path, so
 * a spinner shows the same rows as the list.
 */
package it.tallarel.android.fenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * BaseAdapter whose rows are built by newView and filled by bindView.
 */
public abstract class BindableAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;

    public BindableAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public abstract T getItem(int position);

    public abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

    public abstract void bindView(T item, int position, View view);

    @Override
    public View getView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = newView(mInflater, position, container);
        }
        // This also runs for recycled rows, so bindView must set every view state it changes, or
        // values from an earlier item would show.
        bindView(getItem(position), position, view);
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup container) {
        return getView(position, view, container);
    }
}
