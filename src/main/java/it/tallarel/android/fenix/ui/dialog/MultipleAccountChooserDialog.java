/*
 * Shows every stored account with a checkbox and reports the checked accounts to the host activity
 * when OK is pressed. show passes the preselected accounts as an array of ids. onCreate loads the
 * accounts and flags each one whose id is in that array in mSelectedAccounts, which is indexed
 * like mAccounts. Row taps and checkbox changes both update these flags and refresh the list. OK
 * collects the flagged accounts in list order, while Cancel reports nothing.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.util.Lists;

import java.util.List;

public class MultipleAccountChooserDialog extends DialogFragment {

    public static void show(List<Account> selectedAccounts, FragmentManager fm) {
        MultipleAccountChooserDialog d = new MultipleAccountChooserDialog();
        // Only ids go into the bundle, and onCreate maps them back onto the accounts from
        // DataStore, so ids with no stored account are dropped.
        long[] selected = new long[selectedAccounts.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = selectedAccounts.get(i).getId();
        }
        Bundle args = new Bundle();
        args.putLongArray("selected", selected);
        d.setArguments(args);
        d.show(fm, null);
    }

    public interface OnAccountsSelectedListener {
        void onAccountsSelected(List<Account> selectedAccounts);
    }

    @InjectView(R.id.list_view) ListView mListView;

    private AccountAdapter mAdapter;
    private OnAccountsSelectedListener mOnAccountsSelectedListener;
    private List<Account> mAccounts;
    private boolean[] mSelectedAccounts;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the interface.
            mOnAccountsSelectedListener = (OnAccountsSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement " + OnAccountsSelectedListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccounts = DataStore.get().getAccounts();
        // Holds one flag per account, at the same index as in mAccounts; all flags stay false when
        // no selection is passed.
        mSelectedAccounts = new boolean[mAccounts.size()];
        if (getArguments() != null && getArguments().containsKey("selected")) {
            long[] s = getArguments().getLongArray("selected");
            // The ids are boxed into a list so contains can test each account. For example,
            // selected ids {7, 12} against accounts 3, 7, 9 give the flags false, true, false.
            List<Long> currentlySelected = Lists.emptyList();
            for (long l : s) {
                currentlySelected.add(l);
            }
            for (int i = 0; i < mAccounts.size(); i++) {
                mSelectedAccounts[i] = currentlySelected.contains(mAccounts.get(i).getId());
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_multiple_account_chooser, null);
        ButterKnife.inject(this, rootView);
        mAdapter = new AccountAdapter(getActivity(), mAccounts);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping anywhere on a row flips its flag, and the refresh rebinds the checkbox
                // from that flag.
                mSelectedAccounts[position] = !mSelectedAccounts[position];
                mAdapter.notifyDataSetChanged();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Accounts are collected in mAccounts order, not in click order, and the
                        // list is empty when nothing is checked.
                        List<Account> selected = Lists.emptyList();
                        for (int i = 0; i < mSelectedAccounts.length; i++) {
                            if (mSelectedAccounts[i]) {
                                selected.add(mAccounts.get(i));
                            }
                        }
                        mOnAccountsSelectedListener.onAccountsSelected(selected);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // This listener is empty, so Cancel only closes the dialog without calling the
                    // host.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
    }

    public class AccountAdapter extends BindableListAdapter<Account> {

        public AccountAdapter(Context context, List<Account> items) {
            super(context, R.layout.list_item_checkable_account, items);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            // The checkbox listener is attached once for each inflated row; the account it changes
            // comes from the position tag set in bindView.
            View view = inflater.inflate(R.layout.list_item_checkable_account, container, false);
            ((CheckBox) view.findViewById(R.id.checkbox)).setOnCheckedChangeListener(mOnCheckedListener);
            return view;
        }

        @Override
        public void bindView(Account item, int position, View view) {
            ImageView avatar = (ImageView) view.findViewById(R.id.user_avatar);
            TextView name = (TextView) view.findViewById(R.id.user_name);
            TextView screenName = (TextView) view.findViewById(R.id.user_screen_name);
            name.setText(item.getName());
            screenName.setText("@" + item.getScreenName());
            ImageLoader.getInstance().displayImage(item.getProfileImageUrl(), avatar);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            // The tag is set before setChecked because setChecked on a reused row can fire
            // mOnCheckedListener, which reads this tag to find its position.
            checkBox.setTag(position);
            checkBox.setChecked(mSelectedAccounts[position]);
        }
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // This also fires from setChecked in bindView, where it writes back the value just
            // read.
            int position = (int) compoundButton.getTag();
            mSelectedAccounts[position] = isChecked;
            mAdapter.notifyDataSetChanged();
        }
    };
}
