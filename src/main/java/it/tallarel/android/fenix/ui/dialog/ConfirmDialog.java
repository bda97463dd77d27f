/*
 * Shows a message dialog with confirm and cancel buttons and reports a confirm through
 * OnConfirmListener, passing the dialog id and an optional extra Bundle. newInstance packs the
 * message, button labels, id and extras into the fragment arguments, and onCreateDialog reads them
 * back to build an AlertDialog. Only the confirm button calls the listener; cancel just dismisses.
 * The listener has to be set through setOnConfirmListener before confirm is pressed, because it is
 * not restored from the arguments.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.util.BundlePacker;

public class ConfirmDialog extends DialogFragment{

    /**
     * Argument keys. newInstance writes these keys and onCreateDialog reads the same ones.
     */
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_CONFIRM = "arg_confirm";
    private static final String ARG_CANCEL = "arg_cancel";
    private static final String ARG_ID = "arg_id";
    private static final String ARG_ADDITIONAL_ARGS = "arg_additional_args";

    private String mMessage;
    private int mId;
    private Bundle mArgs;

    public interface OnConfirmListener{
        void onConfirm(int code, Bundle args);
    }

    /**
     * dialogId comes back as code in onConfirm, so one listener can tell several dialogs apart.
     * additionalArgs is handed back through the same call.
     */
    public static ConfirmDialog newInstance(int dialogId, String message, String confirm, String cancel, Bundle additionalArgs){
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setArguments(BundlePacker.get()
                .putString(ARG_MESSAGE, message)
                .putString(ARG_CONFIRM, confirm)
                .putString(ARG_CANCEL, cancel)
                .putInt(ARG_ID, dialogId)
                .putBundle(ARG_ADDITIONAL_ARGS, additionalArgs)
                .pack());
        return confirmDialog;
    }

    public static ConfirmDialog newInstance(int dialogId, String message, String confirm, String cancel){
        return newInstance(dialogId, message, confirm, cancel, null);
    }

    public static ConfirmDialog newInstance(int dialogId, String message){
        // Null labels fall back to the default save and cancel strings in onCreateDialog.
        return newInstance(dialogId, message, null, null);
    }

    /**
     * Not kept in the arguments; the instance is retained across configuration changes, and the
     * listener with it.
     */
    private OnConfirmListener mOnConfirmListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mMessage = getArguments().getString(ARG_MESSAGE);
        mId = getArguments().getInt(ARG_ID);
        mArgs = getArguments().getBundle(ARG_ADDITIONAL_ARGS);
        // Bundle.getString with a default returns the default when the key is missing or holds
        // null, so newInstance(id, message) shows R.string.save and R.string.cancel as the button
        // labels.
        String confirm = getArguments().getString(ARG_CONFIRM, getString(R.string.save));
        String cancel = getArguments().getString(ARG_CANCEL, getString(R.string.cancel));
        return new AlertDialog.Builder(getActivity())
                .setMessage(mMessage)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // mId and mArgs were read from the arguments above, so the listener gets
                        // the same code and extras that were passed to newInstance.
                        mOnConfirmListener.onConfirm(mId, mArgs);
                        dialogInterface.dismiss();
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

    public void setOnConfirmListener(OnConfirmListener listener){
        mOnConfirmListener = listener;
    }
}
