/*
 * Shows a dialog of actions for one tweet entity, chosen by the entity's type. Links and media can
 * be shared, opened, copied or tweeted; user mentions can be tweeted at or muted; hashtags can be
 * tweeted, copied or muted. show packs the entity into the fragment arguments and onCreate reads
 * it back. onCreateDialog then inflates the layout, binds the views and fills the action container
 * through buildActions. Each label carries its action code as a tag, so the single onClick
 * dispatches on that code and then dismisses the dialog, while a stored last share target adds an
 * icon that sends the link straight to that component.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.MuteFilter;
import it.tallarel.android.fenix.data.MuteFilterFactory;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.ui.activity.ComposeActivity;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.Util;

public class EntityActionDialog extends DialogFragment implements View.OnClickListener {

    private static final String ARG_ENTITY = "arg_entity";

    /**
     * Action codes are stored as the tag of each action label and read back in onClick, so they
     * only need to be distinct from one another.
     */
    private static final int OPEN_IN_BROWSER = 0;
    private static final int SHARE = 1;
    private static final int COPY_LINK = 2;
    private static final int TWEET_LINK = 3;
    private static final int TWEET_USER = 4;
    private static final int TWEET_HASHTAG = 5;
    private static final int COPY_HASHTAG = 6;
    private static final int MUTE_USER = 7;
    private static final int MUTE_HASHTAG = 8;

    /**
     * Putting the entity in the arguments bundle lets onCreate read it back, even when the
     * framework re-creates the fragment.
     */
    public static void show(FragmentActivity activity, TweetEntity entity) {
        EntityActionDialog d = new EntityActionDialog();
        d.setArguments(BundlePacker.get()
                .putParcelable(ARG_ENTITY, entity)
                .pack()
        );
        d.show(activity.getSupportFragmentManager(), null);
    }

    @InjectView(R.id.entity_name) TextView mEntityName;
    @InjectView(R.id.actions_container) LinearLayout mActionsContainer;

    private TweetEntity mTweetEntity;
    private LayoutInflater mLayoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateDialog, which reads mTweetEntity for both the title and the
        // action list.
        mTweetEntity = getArguments().getParcelable(ARG_ENTITY);
        mLayoutInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_entity_action, null);
        ButterKnife.inject(this, rootView);
        // Mentions show "@" plus the screen name; other entities show their display text, or the
        // resource URI when the display text is null or empty.
        String name;
        if (mTweetEntity.getType() == TweetEntity.Type.USER_MENTION) {
            name = "@" + mTweetEntity.getUserScreenName();
        } else if (!TextUtils.isEmpty(mTweetEntity.getDisplayText())) {
            name = mTweetEntity.getDisplayText();
        } else {
            name = mTweetEntity.getResourceUri();
        }
        mEntityName.setText(name);
        // This has to come after inject, because buildActions adds its rows to mActionsContainer.
        buildActions();
        return new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .create();
    }

    /**
     * Every action row is preceded by a separator, so the list starts with one. Types other than
     * URL, MEDIA, USER_MENTION and HASHTAG get no rows and leave only the title.
     */
    private void buildActions() {
        if (mTweetEntity.getType() == TweetEntity.Type.URL || mTweetEntity.getType() == TweetEntity.Type.MEDIA) {
            addSeparator();
            View shareView = buildAction(SHARE, R.string.share);
            try {
                updateRecentShareActivity(shareView);
            } catch (PackageManager.NameNotFoundException e) {
                /* Last used share target is gone; only the plain share action is shown */
            }
            mActionsContainer.addView(shareView);
            addSeparator();
            mActionsContainer.addView(buildAction(OPEN_IN_BROWSER, R.string.open_in_browser));
            addSeparator();
            mActionsContainer.addView(buildAction(COPY_LINK, R.string.copy_link));
            addSeparator();
            mActionsContainer.addView(buildAction(TWEET_LINK, R.string.tweet_link));
        } else if (mTweetEntity.getType() == TweetEntity.Type.USER_MENTION) {
            addSeparator();
            mActionsContainer.addView(buildAction(TWEET_USER, R.string.tweet_user));
            addSeparator();
            mActionsContainer.addView(buildAction(MUTE_USER, R.string.mute_user));
        } else if (mTweetEntity.getType() == TweetEntity.Type.HASHTAG) {
            addSeparator();
            mActionsContainer.addView(buildAction(TWEET_HASHTAG, R.string.tweet_hashtag));
            addSeparator();
            mActionsContainer.addView(buildAction(COPY_HASHTAG, R.string.copy_hashtag));
            addSeparator();
            mActionsContainer.addView(buildAction(MUTE_HASHTAG, R.string.mute_hashtag));
        }
    }

    /**
     * Looks up the last share target stored in Prefs. When its icon resolves, the method shows the
     * action_recent image and its separator inside the share row. It also keeps the ComponentName
     * in the image's tag for mShareClickListener. With no stored target, or a null icon, the row
     * is left unchanged.
     */
    private void updateRecentShareActivity(View view) throws PackageManager.NameNotFoundException {
        ComponentName lastShare = Prefs.get(getActivity()).getShareHistory();
        if (lastShare != null) {
            PackageManager mgr = getActivity().getPackageManager();
            Drawable recentIcon = mgr.getActivityIcon(lastShare);
            if (recentIcon != null) {
                ImageView recent = (ImageView) view.findViewById(R.id.action_recent);
                recent.setImageDrawable(recentIcon);
                recent.setVisibility(View.VISIBLE);
                recent.setTag(lastShare);
                recent.setOnClickListener(mShareClickListener);
                view.findViewById(R.id.action_recent_separator).setVisibility(View.VISIBLE);
            }
        }
    }

    private void addSeparator() {
        View separator = new View(getActivity());
        // A copy of the container's LayoutParams, so the height and width set here stay the
        // separator's own.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mActionsContainer.getLayoutParams());
        // The result is a line one pixel high that spans the full width of the container.
        lp.height = 1;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        separator.setLayoutParams(lp);
        // The color is resolved from a theme attribute, so the separator follows the active theme.
        separator.setBackgroundResource(Util.getThemeResourceId(getActivity(), R.attr.tweetActionsBackgroundColor));
        mActionsContainer.addView(separator);
    }

    private View buildAction(int id, int labelResourceId) {
        return buildAction(id, getString(labelResourceId));
    }

    private View buildAction(int id, String label) {
        // The row is inflated against the container for its layout params but not attached. The
        // caller adds it, after changes where needed, as with the share row.
        View actionView = mLayoutInflater.inflate(R.layout.dialog_entity_action_item, mActionsContainer, false);
        TextView labelView = (TextView) actionView.findViewById(R.id.action_label);
        // Only the label is tagged and clickable; onClick unboxes this Integer tag to pick the
        // action.
        labelView.setTag(id);
        labelView.setOnClickListener(this);
        labelView.setText(label);
        return actionView;
    }

    @Override
    public void onClick(View v) {
        // Every case falls through to dismiss, so each action closes the dialog, and an unknown
        // tag only closes it.
        switch ((int) v.getTag()) {
            case OPEN_IN_BROWSER:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mTweetEntity.getResourceUri()));
                // This flag clears the browser activity from this task when the task is reset.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                getActivity().startActivity(i);
                break;
            case SHARE:
                ShareDialog.show(getActivity(), mTweetEntity);
                break;
            case COPY_LINK:
            // Both copy actions put the entity's resource URI on the clipboard as plain text, with
            // no label.
            case COPY_HASHTAG:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, mTweetEntity.getResourceUri());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                break;
            case TWEET_LINK:
            case TWEET_HASHTAG:
                // The compose screen receives the entity's resource URI as its text for both links
                // and hashtags.
                ComposeActivity.start(getActivity(), mTweetEntity.getResourceUri());
                break;
            case TWEET_USER:
                ComposeActivity.start(getActivity(), "@" + mTweetEntity.getUserScreenName());
                break;
            case MUTE_USER:
                MuteFilter userFilter = MuteFilterFactory.newUserFilter(mTweetEntity.getUserId(), mTweetEntity.getUserScreenName());
                // The filter is added under the id of the current account.
                DataStore.get().addMuteFilter(DataStore.get().getCurrentAccount().getId(), userFilter);
                Toast.makeText(getActivity(), R.string.user_muted, Toast.LENGTH_SHORT).show();
                break;
            case MUTE_HASHTAG:
                MuteFilter tagFilter = MuteFilterFactory.newHashtagFilter(mTweetEntity.getResourceUri());
                DataStore.get().addMuteFilter(DataStore.get().getCurrentAccount().getId(), tagFilter);
                Toast.makeText(getActivity(), R.string.hashtag_muted, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * Handles a tap on the recent-share icon. It sends the resource URI as plain text straight to
     * the ComponentName held in the view's tag, bypassing ShareDialog, and then closes the dialog.
     */
    private View.OnClickListener mShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, mTweetEntity.getResourceUri());
            i.setComponent((ComponentName) v.getTag());
            startActivity(i);
            dismiss();
        }
    };


}
