/*
 * Shows the client a tweet was posted from, given as an HTML snippet, with two actions: open the
 * client's link in a browser, or mute that client for the current account. onCreateDialog shows
 * the snippet as plain text and fills the container with a separator before each action row. Every
 * row carries its action constant as a tag, and the shared onClick switches on that tag, acts, and
 * dismisses the dialog.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.MuteFilter;
import it.tallarel.android.fenix.data.MuteFilterFactory;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.Util;

public class TweetSourceDialog extends DialogFragment implements View.OnClickListener {

    private static final String ARG_SOURCE = "arg_source";

    /**
     * Action ids stored as view tags and matched in onClick, so each must stay distinct.
     */
    private static final int OPEN_IN_BROWSER = 0;
    private static final int MUTE = 1;

    @InjectView(R.id.entity_name) TextView mTitle;
    @InjectView(R.id.actions_container) LinearLayout mActionsContainer;

    private LayoutInflater mLayoutInflater;

    private String mSource;

    public static void show(FragmentActivity fa, String source) {
        TweetSourceDialog d = new TweetSourceDialog();
        d.setArguments(BundlePacker.get()
                .putString(ARG_SOURCE, source)
                .pack());
        d.show(fa.getSupportFragmentManager(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSource = getArguments().getString(ARG_SOURCE);
        mLayoutInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_entity_action, null);
        ButterKnife.inject(this, rootView);
        // Html.fromHtml drops the markup, so a link snippet is shown as just its link text.
        String source = Html.fromHtml(mSource).toString();
        mTitle.setText(source);

        buildActions();

        return new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .create();
    }

    /**
     * Adds a separator, a row, a separator, a row; the rows appear on screen in the order of these
     * calls.
     */
    private void buildActions() {
        addSeparator();
        mActionsContainer.addView(buildAction(OPEN_IN_BROWSER, R.string.open_in_browser));
        addSeparator();
        mActionsContainer.addView(buildAction(MUTE, R.string.mute));
    }

    private void addSeparator() {
        View separator = new View(getActivity());
        // A copy of the container's LayoutParams, so these settings apply to the 1-pixel separator
        // alone.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mActionsContainer.getLayoutParams());
        lp.height = 1;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        separator.setLayoutParams(lp);
        separator.setBackgroundResource(Util.getThemeResourceId(getActivity(),
                R.attr.tweetActionsBackgroundColor));
        mActionsContainer.addView(separator);
    }

    private View buildAction(int id, int labelResourceId) {
        return buildAction(id, getString(labelResourceId));
    }

    /**
     * Inflated against the container without attaching, so the row gets the container's layout
     * params while buildActions adds it itself.
     */
    private View buildAction(int id, String label) {
        View actionView = mLayoutInflater.inflate(R.layout.dialog_entity_action_item,
                mActionsContainer, false);
        TextView labelView = (TextView) actionView.findViewById(R.id.action_label);
        // The tag holds the action id as an Integer, which onClick unboxes to pick the action.
        labelView.setTag(id);
        labelView.setOnClickListener(this);
        labelView.setText(label);
        return actionView;
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        switch (tag) {
            case OPEN_IN_BROWSER:
                int start = mSource.indexOf("href");
                if (start >= 0) {
                    String url = mSource.substring(start + 6, mSource.indexOf('"', start + 6));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    getActivity().startActivity(i);
                }
                break;
            case MUTE:
                MuteFilter clientFilter = MuteFilterFactory.newClientFilter(mSource);
                // The filter is saved under the id of whichever account is current at tap time.
                DataStore.get().addMuteFilter(DataStore.get().getCurrentAccount().getId(), clientFilter);
                Toast.makeText(getActivity(), R.string.client_muted, Toast.LENGTH_SHORT).show();
                break;
        }
        dismiss();
    }
}
