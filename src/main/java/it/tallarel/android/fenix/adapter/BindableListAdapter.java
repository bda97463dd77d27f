package it.tallarel.android.fenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import it.tallarel.android.fenix.data.twitter.BaseItem;

import java.util.List;

/**
 * ArrayAdapter over the caller's list, with rows built by newView and filled by bindView. The
 * resource id is only passed on; rows are never inflated from it here.
 */
public abstract class BindableListAdapter<T> extends ArrayAdapter<T> {

    private final LayoutInflater mInflater;

    public BindableListAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        mInflater = LayoutInflater.from(context);
    }

    public abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

    public abstract void bindView(T item, int position, View view);

    @Override
    public View getView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = newView(mInflater, position, container);
        }
        bindView(getItem(position), position, view);
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup container) {
        return getView(position, view, container);
    }

    /**
     * Replaces all items, with a single change notification.
     */
    public void setData(List<T> data) {
        // Turned off so clear and addAll do not each notify; notifyDataSetChanged turns it back
        // on.
        setNotifyOnChange(false);
        clear();
        addAll(data);
        notifyDataSetChanged();
    }

    public void append(List<T> items) {
        setNotifyOnChange(false);
        addAll(items);
        notifyDataSetChanged();
    }

    public void prepend(List<T> items) {
        setNotifyOnChange(false);
        // Inserted from last to first at position 0, which keeps their order: [a, b] before [c]
        // gives [b, c], then [a, b, c].
        for (int i = items.size() - 1; i >= 0; i--) {
            insert(items.get(i), 0);
        }
        notifyDataSetChanged();
    }

    public T getLastItem() {
        // Null on an empty list.
        return getCount() > 0 ? getItem(getCount() - 1) : null;
    }

    /**
     * Position of the item with this id (the entity id for BaseItem rows, else getItemId), or -1.
     */
    public int getItemPosition(long id) {
        for (int i = 0; i < getCount(); i++) {
            T item = getItem(i);
            // Returns the first match, so with duplicate ids the earliest position wins.
            if ((item instanceof BaseItem ? ((BaseItem) item).getId() : getItemId(i)) == id) {
                return i;
            }
        }
        return -1;
    }
}
