/*
 * Shows a search field over a user list in an AlertDialog with the keyboard up. Each edit runs
 * mFilter: performFiltering merges local and remote matches off the main thread, and
 * publishResults hands them to the adapter and hides the progress view. A tap on a row passes that
 * user to the listener and dismisses the dialog. A query given to newInstance is put in the field
 * when the dialog is built, which starts the first search.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.SimpleUserAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;

import java.util.ArrayList;
import java.util.List;

import twitter4j.TwitterException;

/**
 * Finds a user by name as the text is typed: up to five known users first, then Twitter's user
 * search. The picked user goes to the listener, which is not kept across recreation.
 */
public class SearchUserDialog extends DialogFragment {
    private static final String TAG = Lumber.makeLogTag(SearchUserDialog.class);
    /**
     * Arguments key for the optional starting query.
     */
    private static final String ARG_QUERY = "arg_query";

    public interface OnUserSelectedListener {
        void onUserSelected(SimpleUser user);
    }

    private OnUserSelectedListener mOnUserSelectedListener;
    private SimpleUserAdapter mAdapter;
    private View mProgress;

    /**
     * Runs on the filter's worker thread, so the network call is made there.
     */
    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence text) {
            FilterResults results = new FilterResults();
            // Empty text leaves values null and count 0; publishResults then shows an empty list.
            if (!TextUtils.isEmpty(text)) {
                // Up to five local matches come first, and the remote results are appended after
                // them.
                List<SimpleUser> users = DataStore.get().users().get(text.toString(), 5);
                try {
                    // Only the first page of remote results is fetched. On failure the error is
                    // logged and the local matches are still shown.
                    users.addAll(TwitterClient.get().searchUser(text.toString(), 1));
                } catch (TwitterException e) {
                    Lumber.LOGW(TAG, "Cannot search users", e);
                }
                results.values = users;
                results.count = users.size();
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence text, FilterResults results) {
            // publishResults runs on the main thread, so the views can be touched here; the
            // progress view is hidden whatever the result.
            mProgress.setVisibility(View.GONE);
            // A null value comes only from empty text, and it clears the list.
            mAdapter.setData(results.values != null
                    ? (List<SimpleUser>) results.values : Lists.<SimpleUser>emptyList());
        }
    };

    public static SearchUserDialog newInstance(String query) {
        SearchUserDialog d = new SearchUserDialog();
        d.setArguments(BundlePacker.get().putString(ARG_QUERY, query).pack());
        return d;
    }

    public void setOnUserSelectedListener(OnUserSelectedListener listener) {
        mOnUserSelectedListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_search_user, null);
        mProgress = rootView.findViewById(R.id.search_user_progress);
        mAdapter = new SimpleUserAdapter(getActivity(), new ArrayList<SimpleUser>());
        ListView list = (ListView) rootView.findViewById(R.id.search_user_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed even when no listener was set.
                if (mOnUserSelectedListener != null) {
                    mOnUserSelectedListener.onUserSelected(mAdapter.getItem(position));
                }
                dismiss();
            }
        });
        EditText text = (EditText) rootView.findViewById(R.id.search_user_text);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The spinner is shown only when there is text, because empty text triggers no
                // search. A new filter call drops earlier requests that have not started yet.
                mProgress.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                mFilter.filter(s.toString());
            }
        });
        if (getArguments() != null) {
            // The watcher is already attached, so setting the text runs the first search; the
            // cursor then moves to the end.
            text.setText(getArguments().getString(ARG_QUERY));
            text.setSelection(text.length());
        }
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // The keyboard opens with the dialog so typing can start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }
}
