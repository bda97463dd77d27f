/*
 * Shows one conversation between the current account and mUser. Loading marks the conversation
 * read and queues a loader job, and EventDirectMessagesLoaded then fills the list on the main
 * thread. Pull to refresh asks SyncService for a sync, and its EventDirectMessagesSynced event
 * reloads the conversation from the store. Sending, deleting one message and deleting the
 * conversation are each queued as network jobs, and their result events append a row, remove a row
 * or show an alert. mAccountId and mUser are set once in onCreate; they key the load, send and
 * conversation-delete jobs and screen the loaded and synced events.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.adapter.DirectMessageAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.DirectMessage;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.events.EventDirectMessageDeleted;
import it.tallarel.android.fenix.events.EventDirectMessagePosted;
import it.tallarel.android.fenix.events.EventDirectMessageQueued;
import it.tallarel.android.fenix.events.loader.EventDirectMessagesLoaded;
import it.tallarel.android.fenix.events.sync.EventDirectMessagesSynced;
import it.tallarel.android.fenix.jobs.JobDeleteDirectMessage;
import it.tallarel.android.fenix.jobs.JobDeleteDirectMessageConversation;
import it.tallarel.android.fenix.jobs.JobSendDirectMessage;
import it.tallarel.android.fenix.jobs.offline.JobLoadDirectMessages;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.dialog.ConfirmDialog;
import it.tallarel.android.fenix.ui.fragment.base.ItemListFragment;
import it.tallarel.android.fenix.util.BundlePacker;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One direct message conversation, oldest message first, with a box to send a new one. A long
 * press deletes a message; the menu deletes the whole conversation.
 */
public class DirectMessagesFragment extends ItemListFragment<DirectMessage> {
    /**
     * Argument key for the other party's SimpleUser, written by newInstance and read back in
     * onCreate.
     */
    private static final String ARG_USER = "arg_user";
    /**
     * Request codes given to ConfirmDialog and handed back to onConfirm, which picks the delete
     * job by them; any code other than DIALOG_DELETE_MESSAGE deletes the whole conversation.
     */
    private static final int DIALOG_DELETE_MESSAGE = 1;
    private static final int DIALOG_DELETE_CONVERSATION = 2;
    /**
     * Id of the only menu item, matched in onOptionsItemSelected.
     */
    private static final int MENU_DELETE_CONVERSATION = Menu.FIRST;

    /**
     * The other party; its id picks the conversation to load, send to and delete, and is compared
     * with the users of loaded and posted messages.
     */
    private SimpleUser mUser;
    /**
     * Captured once in onCreate, so this instance stays bound to the account that was current when
     * it was created.
     */
    private long mAccountId;
    private TweetEventListener mTweetEventListener;
    private EditText mMessageText;

    /**
     * The user travels in the fragment arguments, so onCreate finds it again after the framework
     * recreates the fragment.
     */
    public static DirectMessagesFragment newInstance(SimpleUser user) {
        DirectMessagesFragment f = new DirectMessagesFragment();
        f.setArguments(BundlePacker.get().putParcelable(ARG_USER, user).pack());
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter hands avatar clicks to the host.
        mTweetEventListener = (TweetEventListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = getArguments().getParcelable(ARG_USER);
        // Read once here, after mUser, because loadMessages and every job below need both values.
        mAccountId = DataStore.get().getCurrentAccount().getId();
        // The whole conversation is loaded at once.
        setCanLoadPastItems(false);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list of the base layout goes above the message box.
        View list = super.onCreateView(inflater, container, savedInstanceState);
        // Height 0 with weight 1 lets the list take all the height the message box leaves, and
        // index 0 places it above the box.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_direct_messages, container, false);
        root.addView(list, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mMessageText = (EditText) root.findViewById(R.id.dm_message_text);
        root.findViewById(R.id.dm_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a message of only spaces sends nothing; the box is not cleared here
                // but when EventDirectMessageQueued arrives.
                String text = mMessageText.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    getNetworkJobManager().addJobInBackground(
                            new JobSendDirectMessage(mAccountId, mUser.getId(), text));
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPullToRefresh();
        setEmptyText(getString(R.string.no_direct_messages));
        // Anchors the rows to the bottom, so with oldest-first order the newest messages are the
        // ones in view.
        getListView().setStackFromBottom(true);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id the adapter reports is taken as the message id and carried through
                // the dialog to JobDeleteDirectMessage.
                Bundle args = new Bundle();
                args.putLong("message_id", id);
                confirm(DIALOG_DELETE_MESSAGE, R.string.dm_delete_message_confirm, args);
                return true;
            }
        });
        // The loading state stays until EventDirectMessagesLoaded answers the load queued next.
        setListLoading(true);
        loadMessages();
    }

    @Override
    protected BindableListAdapter<DirectMessage> initAdapter() {
        // Starts empty; the listener is the host activity stored in onAttach.
        return new DirectMessageAdapter(getActivity(), new ArrayList<DirectMessage>(), mTweetEventListener);
    }

    @Override
    protected void openItem(int position) {
        // A message has nothing to open.
    }

    @Override
    protected void loadPastTweets() {
        // no-op
    }

    @Override
    public void onRefresh() {
        // Nothing is loaded here; EventDirectMessagesSynced ends the refresh and reloads from the
        // store.
        SyncService.syncDirectMessages(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_DELETE_CONVERSATION, Menu.NONE, R.string.dm_delete_conversation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes to the base handling.
        if (item.getItemId() == MENU_DELETE_CONVERSATION) {
            confirm(DIALOG_DELETE_CONVERSATION, R.string.dm_delete_conversation_confirm, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a delete/cancel dialog; args ride with the dialog and come back to onConfirm, null for
     * the conversation case, which never reads them.
     */
    private void confirm(int dialogId, int message, Bundle args) {
        ConfirmDialog d = ConfirmDialog.newInstance(dialogId, getString(message),
                getString(R.string.delete), getString(R.string.cancel), args);
        d.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(int code, Bundle args) {
                if (code == DIALOG_DELETE_MESSAGE) {
                    getNetworkJobManager().addJobInBackground(new JobDeleteDirectMessage(args.getLong("message_id")));
                } else {
                    getNetworkJobManager().addJobInBackground(
                            new JobDeleteDirectMessageConversation(mAccountId, mUser.getId()));
                }
            }
        });
        d.show(getFragmentManager(), null);
    }

    private void loadMessages() {
        // Marking read comes before each load, so the conversation is marked read again on every
        // reload, including the one after each sync.
        DataStore.get().setDirectMessagesAsRead(mAccountId, mUser.getId());
        getLoaderJobManager().addJobInBackground(new JobLoadDirectMessages(mAccountId, mUser.getId()));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventDirectMessagesLoaded event) {
        // The event names no conversation: a non-empty one for another user is not ours.
        if (!event.success || event.accountId != mAccountId
                || !event.data.isEmpty() && event.data.get(0).getUser().getId() != mUser.getId()) return;
        getAdapter().setData(event.data);
        setListLoading(false);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventDirectMessagesSynced event) {
        if (event.accountId != mAccountId) return;
        setRefreshComplete();
        loadMessages();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventDirectMessageQueued event) {
        if (mMessageText != null) mMessageText.setText("");
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventDirectMessagePosted event) {
        if (!event.success) {
            Notification.showAlert(getActivity(), event.errorMessage != null
                    ? event.errorMessage : getString(R.string.dm_cannot_send));
        } else if (event.message.getUser().getId() == mUser.getId()) {
            getAdapter().append(Collections.singletonList(event.message));
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventDirectMessageDeleted event) {
        if (!event.success) return;
        int position = getAdapter().getItemPosition(event.deletedMessageId);
        if (position >= 0) getAdapter().remove(getAdapter().getItem(position));
    }
}
