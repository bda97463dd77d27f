/*
 * Lets the user pick an account and edit that account's navigation sections inside an alert
 * dialog: their order, their visibility and which pinned entries stay. onCreateDialog inflates the
 * layout and injects the list and spinner. onActivityCreated fills the spinner and loads the first
 * account, and each later selection reloads mNavigationItems from Prefs or the defaults. The
 * adapter, the drag handle, the checkboxes and the remove buttons all edit that one shared list in
 * place. onStart rewires the reset and save buttons so they act without closing the dialog, and
 * save stores the list only when at least one item is visible.
 */
package it.tallarel.android.fenix.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.ui.widget.DynamicListView;
import it.tallarel.android.fenix.util.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationFragment extends DialogFragment {

    private NavigationAdapter mAdapter;
    @InjectView(R.id.navigation_list) DynamicListView<NavigationItem> mListView;
    @InjectView(R.id.account_selector) Spinner mAccountSelector;
    /**
     * Working list for the selected account; replaced on every account switch and reset, and
     * changed in place by the row listeners.
     */
    private List<NavigationItem> mNavigationItems;
    /**
     * Maps built-in section ids to localized labels; the pinned ids 9 and 10 have no entry, so
     * their titles come from mUserListNames or the query.
     */
    private Map<Integer, String> mItemsTitles;
    /**
     * User list id to list name for the selected account, rebuilt by updateListsNames and read
     * when a pinned list row is bound.
     */
    private Map<Long, String> mUserListNames;

    private View.OnClickListener mRemoveItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row position set in bindView; assigning it to an int makes remove
            // take the index overload rather than remove(Object), so a tag of 3 removes the fourth
            // item.
            int position = (Integer)v.getTag();
            mNavigationItems.remove(position);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Filled here rather than in a field initializer because getString needs the fragment to
        // be attached to its activity.
        mItemsTitles = new HashMap<Integer, String>() {{
            put(NavigationItem.ID_TIMELINE, getString(R.string.timeline));
            put(NavigationItem.ID_MENTIONS, getString(R.string.mentions));
            put(NavigationItem.ID_ACTIVITY, getString(R.string.activity));
            put(NavigationItem.ID_MESSAGES, getString(R.string.messages));
            put(NavigationItem.ID_FAVORITES, getString(R.string.likes));
            put(NavigationItem.ID_DISCOVER, getString(R.string.discover));
            put(NavigationItem.ID_LISTS, getString(R.string.lists));
            put(NavigationItem.ID_SAVED_SEARCHES, getString(R.string.saved_searches));
            put(NavigationItem.ID_FAVORITE_USERS, getString(R.string.favorite_users));
        }};

        List<Account> accounts = DataStore.get().getAccounts();

        mAccountSelector.setAdapter(new AccountAdapter(getActivity(), accounts));
        mAccountSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the Account at the chosen spinner position and reloads the list, adapter
                // and list names for its id.
                long selectedAccountId = ((Account)mAccountSelector.getItemAtPosition(position)).getId();
                updateData(selectedAccountId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing
            }
        });
        // Loads the first account at once; get(0) expects at least one account and throws
        // IndexOutOfBoundsException on an empty list.
        updateData(accounts.get(0).getId());
    }

    private void updateData(long accountId) {
        // A null result, meaning nothing is stored for this account, falls back to the default
        // sections.
        mNavigationItems = Prefs.get(getActivity()).getNavigation(accountId);
        if (mNavigationItems == null) {
            mNavigationItems = getDefaultNavigation();
        }

        // A new adapter is built on each load because NavigationAdapter fixes its stable-id map
        // from the list it receives at construction.
        mAdapter = new NavigationAdapter(getActivity(), mNavigationItems);
        mListView.setAdapter(mAdapter);
        mListView.setItems(mNavigationItems);

        updateListsNames(accountId);
    }

    private void updateListsNames(long accountId) {
        mUserListNames = new HashMap<Long, String>();
        // One entry per user list of the account; if two lists share an id, the later name wins.
        for (UserList list : DataStore.get().getUserLists(accountId)) {
            mUserListNames.put(list.getId(), list.getName());
        }
    }

    /**
     * Builds a new list on each call, so edits to one copy never reach another. The six main
     * sections can be dragged, while Discover, Lists and Saved searches come last and are fixed;
     * all start visible.
     */
    public static List<NavigationItem> getDefaultNavigation() {
        return new ArrayList<NavigationItem>() {{
            add(new NavigationItem(NavigationItem.ID_TIMELINE, true));
            add(new NavigationItem(NavigationItem.ID_MENTIONS, true));
            add(new NavigationItem(NavigationItem.ID_ACTIVITY, true));
            add(new NavigationItem(NavigationItem.ID_MESSAGES, true));
            add(new NavigationItem(NavigationItem.ID_FAVORITES, true));
            add(new NavigationItem(NavigationItem.ID_FAVORITE_USERS, true));
            add(new NavigationItem(NavigationItem.ID_DISCOVER, false));
            add(new NavigationItem(NavigationItem.ID_LISTS, false));
            add(new NavigationItem(NavigationItem.ID_SAVED_SEARCHES, false));
        }};
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, and getButton only returns the buttons after that;
        // getDialog is null when the fragment is not shown as a dialog.
        AlertDialog dialog = (AlertDialog) getDialog();
        if(dialog != null) {
            // Setting the Button's own click listener replaces AlertDialog's handler, which would
            // dismiss after calling the builder listener, so reset and save leave the dialog open.
            Button resetButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores the defaults in memory only; nothing is stored until save succeeds.
                    mNavigationItems = getDefaultNavigation();
                    mAdapter = new NavigationAdapter(getActivity(), mNavigationItems);
                    mListView.setAdapter(mAdapter);
                    mListView.setItems(mNavigationItems);
                }
            });

            Button saveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ORs every item's visibility, so saving needs at least one visible item.
                    // Pinned items always report visible, so a single pinned entry is enough. For
                    // example, with all six main sections unchecked and no pinned items, valid
                    // stays false and the dialog stays open.
                    boolean valid = false;
                    for (NavigationItem item : mNavigationItems) {
                        valid |= item.isVisible();
                    }
                    if (valid) {
                        // Takes the spinner's current selection, the same account updateData last
                        // loaded, so the list is saved under the account it was read from.
                        long selectedAccountId = ((Account)mAccountSelector.getSelectedItem()).getId();

                        Prefs.get(getActivity()).setNavigation(selectedAccountId, mNavigationItems);

                        // Collects the list ids and search ids still present after editing, in
                        // list order.
                        List<Long> pinnedLists = Lists.emptyList();
                        List<Long> pinnedSearches = Lists.emptyList();

                        for (NavigationItem item : mNavigationItems) {
                            if (item.getId() == NavigationItem.ID_PINNED_LIST) {
                                // The cast relies on items with this id being
                                // PinnedListNavigationItem, which that class's constructor
                                // ensures.
                                pinnedLists.add(((PinnedListNavigationItem) item).getListId());
                            } else if (item.getId() == NavigationItem.ID_PINNED_SEARCH) {
                                pinnedSearches.add(((PinnedSearchNavigationItem) item).getPinnedSearchId());
                            }
                        }

                        DataStore.get().pinnedListStore().clear(selectedAccountId, pinnedLists);
                        DataStore.get().pinnedSearchStore().clear(selectedAccountId, pinnedSearches);

                        // Only a valid save closes the dialog; cancel keeps the dialog's standard
                        // dismiss.
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the view goes into the AlertDialog; injecting here
        // fills mListView and mAccountSelector before onActivityCreated uses them.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_navigation_setting, null);
        ButterKnife.inject(this, rootView);
        return new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // nothing
                    }
                })
                .create();
    }

    /**
     * Binds each item to a row with a drag handle, a label, a checkbox and a remove button, and
     * reports stable ids so that rows keep their identity when they move.
     */
    public class NavigationAdapter extends BindableListAdapter<NavigationItem> {

        final int INVALID_ID = -1;
        /**
         * Maps each item to its index at construction. Pinned items hash and compare with their
         * list or search id, so two pinned lists get separate keys, while two items with the same
         * built-in id would share one key, with the later index winning.
         */
        private HashMap<NavigationItem, Integer> mIdMap = new HashMap<NavigationItem, Integer>();

        public NavigationAdapter(Context context, List<NavigationItem> items) {
            super(context, R.layout.list_item_navigation, items);
            for (int i = 0; i < items.size(); i++) {
                mIdMap.put(items.get(i), i);
            }
        }

        public boolean isRearrangable(int position) {
            return getItem(position).isRearrangable();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            // Positions outside 0 to mIdMap.size() - 1 return -1. For example, Timeline and
            // Mentions get ids 0 and 1; if Mentions is moved to the top, position 0 reports id 1.
            long itemId = INVALID_ID;
            if (position >= 0 && position < mIdMap.size()) {
                NavigationItem item = getItem(position);
                itemId = mIdMap.get(item);
            }
            return itemId;
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            // Listeners are attached once per inflated view and read the position from view tags
            // at click time, since bindView retags a view each time it is reused.
            View view = inflater.inflate(R.layout.list_item_navigation, container, false);

            view.findViewById(R.id.dragger).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Clears the pressed state before the drag; the null check skips handles that
                    // have not been bound yet, and returning false leaves the long click
                    // unconsumed.
                    v.setPressed(false);
                    Integer position = (Integer)v.getTag();
                    if (position != null) {
                        mListView.startDrag(position);
                    }
                    return false;
                }
            });
            view.findViewById(R.id.navigation_checkbox).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer)v.getTag();
                    if (position != null) {
                        NavigationItem item = getItem(position);
                        // Writes the checkbox state straight onto the shared item; it takes effect
                        // when the list is saved.
                        item.setVisible(((CheckBox) v).isChecked());
                    }
                }
            });

            // One shared listener for all rows; it works through the remove button's tag, which
            // bindView sets only for pinned rows.
            view.findViewById(R.id.navigation_remove).setOnClickListener(mRemoveItemListener);

            return view;
        }

        @Override
        public void bindView(NavigationItem item, int position, View view) {
            View dragger = view.findViewById(R.id.dragger);
            dragger.setTag(position);

            // INVISIBLE keeps the handle's space in the row, and a disabled handle does not fire
            // its long-click listener, so fixed sections cannot be dragged.
            if (item.isRearrangable()) {
                dragger.setVisibility(View.VISIBLE);
                dragger.setEnabled(true);
            } else {
                dragger.setVisibility(View.INVISIBLE);
                dragger.setEnabled(false);
            }

            TextView label = (TextView) view.findViewById(R.id.navigation_label);

            // Built-in ids take their label from mItemsTitles. Pinned lists use the cached list
            // name, which is null when the list is not among the account's user lists. Pinned
            // searches show their query.
            String title = mItemsTitles.get(item.getId());
            if (item.getId() == NavigationItem.ID_PINNED_LIST) {
                long listId = ((PinnedListNavigationItem)item).getListId();
                title = mUserListNames.get(listId);
            } else if (item.getId() == NavigationItem.ID_PINNED_SEARCH) {
                title = ((PinnedSearchNavigationItem)item).getQuery();
            }
            label.setText(title);

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.navigation_checkbox);
            ImageButton removeButton = (ImageButton) view.findViewById(R.id.navigation_remove);

            // Built-in sections can be hidden but not removed, while pinned entries can be removed
            // but not hidden, so only pinned rows show and tag the remove button.
            if (item.getId() != NavigationItem.ID_PINNED_LIST && item.getId() != NavigationItem.ID_PINNED_SEARCH) {
                checkBox.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setTag(position);
            }
            // Tagged and set even when hidden, so a reused view never keeps another row's checked
            // state.
            checkBox.setTag(position);
            checkBox.setChecked(item.isVisible());
        }
    }

    private static class AccountAdapter extends BindableListAdapter<Account> {

        public AccountAdapter(Context context, List<Account> items) {
            super(context, R.layout.spinner_item_account, items);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            return inflater.inflate(R.layout.spinner_item_account, container, false);
        }

        @Override
        public void bindView(Account item, int position, View view) {
            ImageView avatar = (ImageView) view.findViewById(R.id.user_avatar);
            TextView name = (TextView) view.findViewById(R.id.user_name);
            TextView screenName = (TextView) view.findViewById(R.id.user_screen_name);

            name.setText(item.getName());
            // The screen name is prefixed with "@", and ImageLoader fills the avatar view from the
            // profile image URL.
            screenName.setText("@" + item.getScreenName());
            ImageLoader.getInstance().displayImage(item.getProfileImageUrl(), avatar);
        }
    }
}
