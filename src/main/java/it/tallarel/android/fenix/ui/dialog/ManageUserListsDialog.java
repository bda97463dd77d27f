/*
 * Lets the user choose which of the lists they own should contain a given user. onCreate builds an
 * unchecked wrapper for each owned list and registers on the EventBus. onCreateDialog queues a
 * background job that fetches the user's current memberships. onEvent then marks the matching
 * wrappers, saves the fetched ids, enables the checkboxes and hides the progress bar on the UI
 * thread. Checkbox clicks write into the wrappers, and Save queues an update job carrying both the
 * fetched and the chosen list ids.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.events.EventFetchedUserListsMembership;
import it.tallarel.android.fenix.jobs.JobFetchUserListsMembership;
import it.tallarel.android.fenix.jobs.JobUpdateUserListsMembership;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.Lists;

import java.util.ArrayList;
import java.util.List;

public class ManageUserListsDialog extends DialogFragment {

    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_USER_NAME = "arg_user_name";

    public static void show(FragmentActivity activity, long userId, String userScreenName) {
        ManageUserListsDialog d = new ManageUserListsDialog();
        d.setArguments(BundlePacker.get()
                .putLong(ARG_USER_ID, userId)
                .putString(ARG_USER_NAME, userScreenName)
                .pack()
        );
        d.show(activity.getSupportFragmentManager(), null);
    }

    @InjectView(R.id.progressbar) View mProgressBar;
    @InjectView(R.id.lists) ListView mListView;
    @InjectView(R.id.user_screen_name) TextView mUserScreenName;

    private long mUserId;
    private String mUserName;

    private MembershipAdapter mAdapter;
    /**
     * This list is filled in onCreate and handed to the adapter; its order defines the positions
     * used as checkbox tags.
     */
    private List<UserListWrapper> mLists = Lists.emptyList();
    /**
     * Holds the ids of the lists the user was in when fetched; it stays null until onEvent runs.
     */
    private List<Long> mCurrentMemberships;

    /**
     * Stays false until memberships arrive, and bindView uses it to keep every checkbox disabled
     * before then.
     */
    private boolean mInteractionEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getArguments().getLong(ARG_USER_ID);
        mUserName = getArguments().getString(ARG_USER_NAME);
        // Only lists the account owns are offered, and each starts unchecked until the fetch
        // result marks it.
        for (UserList list : DataStore.get().getUserLists()) {
            if (list.isOwnedByMe()) {
                mLists.add(new UserListWrapper(list, false));
            }
        }
        mAdapter = new MembershipAdapter(getActivity(), mLists);
        // Registered here and unregistered in onDestroy, so onEvent is delivered for the whole
        // lifetime of the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_manage_user_lists, null);
        ButterKnife.inject(this, rootView);
        mUserScreenName.setText("@" + mUserName);
        mListView.setAdapter(mAdapter);
        // The fetch runs in the background, and its result comes back through onEvent.
        FenixApp
            .getInstance()
            .getNetworkJobManager()
            .addJobInBackground(new JobFetchUserListsMembership(mUserId));
        return new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        updateMemberships();
                    }
                })
                .create();
    }

    /**
     * Collects the ids of the checked lists in mLists order. The job receives both these ids and
     * the ones fetched earlier.
     */
    private void updateMemberships() {
        List<Long> newMemberships = Lists.emptyList();
        for (UserListWrapper l : mLists) {
            if (l.isMember) {
                newMemberships.add(l.list.getId());
            }
        }
        JobUpdateUserListsMembership job = new JobUpdateUserListsMembership(mUserId, mCurrentMemberships, newMemberships);
        FenixApp.getInstance()
                .getNetworkJobManager()
                .addJobInBackground(job);
    }

    /**
     * With EventBus's default mode this runs on the posting thread, hence runOnUiThread for the
     * view changes. Events for other users are ignored. Example: if lists 5 and 9 are fetched and
     * lists 3 and 5 are owned, mCurrentMemberships becomes [5, 9] and only the wrapper for 5 gets
     * checked.
     */
    public void onEvent(EventFetchedUserListsMembership event) {
        if (event.userId == mUserId) {
            mCurrentMemberships = new ArrayList<>(event.lists.size());
            for (UserList membership : event.lists) {
                mCurrentMemberships.add(membership.getId());
                for (UserListWrapper l : mLists) {
                    if (l.list.getId() == membership.getId()) {
                        l.isMember = true;
                        // The loop stops at the first wrapper with the matching id.
                        break;
                    }
                }
            }
            mInteractionEnabled = true;
            // getActivity() is null if the fragment was detached before the event arrived; then
            // nothing is left to update.
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class MembershipAdapter extends BindableListAdapter<UserListWrapper> {

        public MembershipAdapter(Context context, List<UserListWrapper> items) {
            super(context, R.layout.list_item_user_list_membership, items);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            View v = inflater.inflate(R.layout.list_item_user_list_membership, container, false);
            CheckBox checkView = (CheckBox) v.findViewById(R.id.list_check);
            // The listener is set once for each inflated row; which wrapper it changes comes from
            // the position tag that bindView sets on every bind.
            checkView.setOnClickListener(mOnCheckClickListener);
            return v;
        }

        @Override
        public void bindView(UserListWrapper item, int position, View view) {
            TextView nameView = (TextView) view.findViewById(R.id.list_name);
            nameView.setText(item.list.getName());
            CheckBox checkView = (CheckBox) view.findViewById(R.id.list_check);
            checkView.setChecked(item.isMember);
            checkView.setEnabled(mInteractionEnabled);
            checkView.setTag(position);
        }
    }

    private View.OnClickListener mOnCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            // By the time this runs the click has already toggled the box, so its new state is
            // copied into the wrapper at the tagged position.
            mLists.get(position).isMember = ((CheckBox) v).isChecked();
        }
    };

    /**
     * Pairs a list with its checkbox state; onEvent and checkbox clicks both change isMember in
     * place.
     */
    private static class UserListWrapper {
        UserList list;
        boolean isMember;

        UserListWrapper(UserList list, boolean isMember) {
            this.list = list;
            this.isMember = isMember;
        }
    }

}
