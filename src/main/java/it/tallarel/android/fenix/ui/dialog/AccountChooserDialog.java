/*
 * Shows a dialog that lists the accounts from DataStore and reports the tapped account to the
 * hosting activity. onAttach takes the activity as the listener, onCreate loads the accounts, and
 * onCreateDialog inflates the layout, binds mListView, fills it through AccountAdapter and sends
 * taps to the listener. The host activity must implement OnAccountSelectedListener. onAttach runs
 * before onCreateDialog, so the listener is set before any row can be tapped.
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

import java.util.List;

public class AccountChooserDialog extends DialogFragment {

    private List<Account> mAccounts;
    private AccountAdapter mAdapter;
    private OnAccountSelectedListener mOnAccountSelectedListener;

    @InjectView(R.id.list_view)
    ListView mListView;

    public interface OnAccountSelectedListener{
        void onAccountSelected(Account account);
    }

    /**
     * Adds a new instance to fm with a null tag, so callers cannot find it later by tag.
     */
    public static void show(FragmentManager fm){
        AccountChooserDialog d = new AccountChooserDialog();
        d.show(fm, null);
    }


    @Override
    public void onAttach(Activity act){
        super.onAttach(act);
        try {
            // Fails at attach time if the host activity lacks the interface, with a
            // ClassCastException that names the interface, instead of failing on the first tap.
            mOnAccountSelectedListener = (OnAccountSelectedListener) act;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement "+OnAccountSelectedListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The accounts are read here, before onCreateDialog builds the adapter from mAccounts.
        mAccounts = DataStore.get().getAccounts();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_account_chooser, null);
        // Sets mListView from rootView, so it must run before mListView is used below.
        ButterKnife.inject(this, rootView);

        mAdapter = new AccountAdapter(getActivity(), mAccounts);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight to the adapter item. The listener is notified before
                // the dialog is dismissed.
                mOnAccountSelectedListener.onAccountSelected(mAdapter.getItem(i));
                dismiss();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {/** ignore **/}
                })
                .create();
    }

    public static class AccountAdapter extends BindableListAdapter<Account>{

        public AccountAdapter(Context context, List<Account> items) {
            super(context, R.layout.list_item_account, items);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            return inflater.inflate(R.layout.list_item_account, container, false);
        }

        @Override
        public void bindView(Account item, int position, View view) {
            ImageView avatar = (ImageView) view.findViewById(R.id.user_avatar);
            TextView name = (TextView) view.findViewById(R.id.user_name);
            TextView screenName = (TextView) view.findViewById(R.id.user_screen_name);

            name.setText(item.getName());
            // The screen name gets an at sign in front, so a screen name of jack shows as @jack.
            // The avatar is loaded from the profile image URL by the shared ImageLoader.
            screenName.setText("@" + item.getScreenName());
            ImageLoader.getInstance().displayImage(item.getProfileImageUrl(), avatar);
        }
    }

}
