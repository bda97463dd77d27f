/*
 * Lets the user pick one of the stored accounts to retweet a tweet from, then queues the retweet
 * as a network job. show stores the tweet id in the arguments, onCreate reads it along with the
 * account list, and onCreateDialog fills the list through an adapter whose click handler enqueues
 * a JobRetweet for the chosen account and closes the dialog.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.jobs.JobRetweet;
import it.tallarel.android.fenix.util.BundlePacker;

import java.util.List;

public class RetweetDialog extends DialogFragment {

    @InjectView(R.id.dialog_title) TextView mDialogTitle;
    @InjectView(R.id.list_view) ListView mListView;

    private List<Account> mAccounts;
    private long mTweetId;
    private AccountChooserDialog.AccountAdapter mAdapter;

    public static void show(FragmentManager fm, long tweetId) {
        RetweetDialog d = new RetweetDialog();
        Bundle args = BundlePacker.get()
            .putLong("id", tweetId)
            .pack();

        d.setArguments(args);
        d.show(fm, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccounts = DataStore.get().getAccounts();
        // Falls back to -1 if the arguments carry no "id" key.
        mTweetId = getArguments().getLong("id", -1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_account_chooser, null);
        ButterKnife.inject(this, rootView);
        mDialogTitle.setText(getString(R.string.retweet_from));
        mAdapter = new AccountChooserDialog.AccountAdapter(getActivity(), mAccounts);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built on mAccounts, so position picks the account shown in that
                // row; the job is handed over in the background and the dialog closes without
                // waiting for its result.
                Account account = mAdapter.getItem(position);
                FenixApp.getInstance().getNetworkJobManager().addJobInBackground(new JobRetweet(mTweetId, account));
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity())
            .setView(rootView)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                // Nothing to do here: an AlertDialog button dismisses the dialog by itself after
                // its listener returns.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
    }
}
