/*
 * Lists the saved drafts from DataStore in a dialog and lets the user pick one, delete one or
 * clear them all. onCreate loads the drafts, and onCreateDialog binds the views and builds
 * DraftAdapter over that list. Every row's delete button shares mOnDeleteClickListener, which
 * finds its draft through the view tag that bindView sets. Picking a draft hands it to
 * OnDraftSelectedListener, deletes it through the store and closes the dialog.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.Draft;

import java.util.List;

public class DraftsDialog extends DialogFragment {

    private List<Draft> mDrafts;
    private DraftAdapter mAdapter;

    private OnDraftSelectedListener mOnDraftSelectedListener;

    /**
     * Optional. While no listener is set, tapping a draft does nothing.
     */
    public void setOnDraftSelectedListener(OnDraftSelectedListener listener){
        this.mOnDraftSelectedListener = listener;
    }

    @OnClick(R.id.clear_all_button)
    public void clearAll(){
        DataStore.get().drafts().deleteAll();
        mDrafts.clear();
        mAdapter.notifyDataSetChanged();
        mClearAllButton.setVisibility(View.INVISIBLE);
    }

    public interface OnDraftSelectedListener{
        void onDraftSelected(Draft draft);
    }

    @InjectView(R.id.list_view)
    ListView mListView;

    @InjectView(R.id.empty_draft_list)
    View mEmptyView;

    @InjectView(R.id.clear_all_button)
    View mClearAllButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrafts = DataStore.get().drafts().get();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_drafts, null);
        ButterKnife.inject(this, rootView);

        // The clear-all button shows only when there are drafts to clear.
        mClearAllButton.setVisibility(mDrafts.isEmpty()?View.INVISIBLE:View.VISIBLE);
        mAdapter = new DraftAdapter(getActivity(), mDrafts);
        mListView.setAdapter(mAdapter);
        // ListView switches to mEmptyView whenever the adapter has no items.
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(mOnDraftSelectedListener!=null){
                    Draft d = mAdapter.getItem(i);
                    mOnDraftSelectedListener.onDraftSelected(d);
                    // The listener receives the draft before the draft is deleted from the store,
                    // and the dialog then closes.
                    DataStore.get().drafts().delete(d, false);
                    dismiss();
                }
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {/** ignore **/}
                })
                .create();
    }

    private View.OnClickListener mOnDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Draft bound to this row in bindView, so a reused row points at its
            // current draft.
            Draft d = (Draft) view.getTag();
            DataStore.get().drafts().delete(d, true);

            // Instead of removing one item, this reloads the list from the store and sets a new
            // adapter, which replaces both mDrafts and mAdapter.
            mDrafts = DataStore.get().drafts().get();
            mAdapter = new DraftAdapter(getActivity(), mDrafts);
            mListView.setAdapter(mAdapter);
        }
    };

    private class DraftAdapter extends BindableListAdapter<Draft>{

        public DraftAdapter(Context context, List<Draft> items) {
            super(context, R.layout.list_item_draft, items);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            View v = inflater.inflate(R.layout.list_item_draft, container, false);
            // Attached once for each inflated row. When a row is reused, bindView only updates the
            // tag.
            v.findViewById(R.id.delete_draft).setOnClickListener(mOnDeleteClickListener);
            return v;
        }

        @Override
        public void bindView(Draft item, int position, View view) {
            TextView text = (TextView) view.findViewById(R.id.draft_text);
            text.setText(item.getText());

            view.findViewById(R.id.delete_draft).setTag(item);

            // The attachment marker shows only when the attachment list is non-null and non-empty.
            // Otherwise it is GONE, so it takes no space.
            view.findViewById(R.id.draft_attachment).setVisibility(
                    item.getAttachments()!=null && !item.getAttachments().isEmpty()?View.VISIBLE:View.GONE
            );
        }
    }
}
