/*
 * Edits a user's name, description, location and website in a dialog and submits the changes as a
 * background network job. show stores the User in the arguments under the user key. onCreateDialog
 * reads it back and fills in the fields. The update button turns the current field texts into a
 * JobUpdateProfile and queues it on the app's network job manager.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.jobs.JobUpdateProfile;
import it.tallarel.android.fenix.util.BundlePacker;

public class EditProfileDialog extends DialogFragment {
    @InjectView(R.id.profile_name)
    EditText mNameView;
    @InjectView(R.id.profile_description)
    EditText mDescriptionView;
    @InjectView(R.id.profile_location)
    EditText mLocationView;
    @InjectView(R.id.profile_website)
    EditText mWebsiteView;

    public static void show(FragmentActivity activity, User user){
        EditProfileDialog f = new EditProfileDialog();
        // onCreateDialog reads the same user key, so the two must match.
        f.setArguments(BundlePacker.get().putParcelable("user", user).pack());
        f.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_profile, null);
        ButterKnife.inject(this, rootView);

        User user = getArguments().getParcelable("user");
        // Without a user the fields start empty. The website field is filled only when the user
        // has a URL, and then with its display text.
        if(user!=null){
            mNameView.setText(user.getName());
            mDescriptionView.setText(user.getDescription());
            mLocationView.setText(user.getLocation());
            if(user.getUrl()!=null) {
                mWebsiteView.setText(user.getUrl().getDisplayText());
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {dialogInterface.dismiss();}
                })
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // All four texts are sent as typed, so a cleared field is sent as an empty
                        // string rather than skipped.
                        JobUpdateProfile job = new JobUpdateProfile(
                                mNameView.getText().toString(),
                                mDescriptionView.getText().toString(),
                                mLocationView.getText().toString(),
                                mWebsiteView.getText().toString()
                        );

                        // The job is queued and the dialog closes at once, without waiting for the
                        // update to finish.
                        FenixApp.getInstance().getNetworkJobManager().addJobInBackground(job);
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }
}
