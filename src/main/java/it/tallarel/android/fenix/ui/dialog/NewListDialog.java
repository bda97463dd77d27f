/*
 * Shows a dialog for entering a list's name, description and public flag, and hands the entered
 * values to a registered listener when Save is tapped. Built by newInstance with values, the form
 * is prefilled and titled for editing; built without arguments, it opens empty with the layout's
 * own title. onCreateDialog binds the fields from the inflated layout, the Save handler reads them
 * back, and the retained instance keeps the listener from setOnListCreateListener across
 * recreation.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.util.BundlePacker;

public class NewListDialog extends DialogFragment {

    @InjectView(R.id.dialog_title) TextView mTitle;
    @InjectView(R.id.list_name) EditText mListName;
    @InjectView(R.id.list_description) EditText mListDescription;
    @InjectView(R.id.list_privacy) CheckBox mListPrivacy;

    private OnListCreateListener mOnListCreateListener;

    /**
     * Packs the values under the keys "name", "desc" and "public", which onCreateDialog reads
     * back; having any arguments at all switches the dialog into edit mode.
     */
    public static NewListDialog newInstance(String name, String desc, boolean publicList) {
        NewListDialog d = new NewListDialog();
        Bundle args = BundlePacker.get()
            .putString("name", name)
            .putString("desc", desc)
            .putBoolean("public", publicList)
            .pack();

        d.setArguments(args);
        return d;
    }

    public static NewListDialog newInstance() {
        return new NewListDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, and the listener with it.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_list, null);
        ButterKnife.inject(this, rootView);
        // Arguments exist only when the values-taking newInstance was used, so this branch is what
        // tells editing apart from creating.
        if (getArguments() != null) {
            mListName.setText(getArguments().getString("name"));
            mListDescription.setText(getArguments().getString("desc"));
            mListPrivacy.setChecked(getArguments().getBoolean("public"));
            mTitle.setText(R.string.edit_list);
        }
        return new AlertDialog.Builder(getActivity())
            .setView(rootView)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Values are read at tap time, so the listener receives whatever the user
                    // typed after the prefill, empty strings included.
                    String name = mListName.getText().toString();
                    String desc = mListDescription.getText().toString();
                    boolean isPublic = mListPrivacy.isChecked();
                    // The listener must be set through setOnListCreateListener before Save is
                    // tapped, or this call throws.
                    mOnListCreateListener.onListCreate(name, desc, isPublic);
                    dialog.dismiss();
                }
            })
            .create();
    }

    @Override
    public void onDestroyView() {
        // The dialog closed for the configuration change must not dismiss the retained fragment.
        if (getDialog() != null) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog has built the dialog, so getDialog() is set here; asks for the
        // soft keyboard to be shown when the dialog opens.
        getDialog().getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void setOnListCreateListener(OnListCreateListener onListCreateListener) {
        mOnListCreateListener = onListCreateListener;
    }

    public interface OnListCreateListener {
        void onListCreate(String name, String desc, boolean isPublic);
    }
}
