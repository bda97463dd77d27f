/*
 * Offers the apps that can receive a plain-text share of a link and starts the one the user picks.
 * The link comes either from a tweet entity, through its resource URI, or from a plain URL string.
 * onCreate builds one ACTION_SEND intent from it; onCreateDialog shows a label and fills the list
 * with the matching activities sorted by name; onItemClick points the intent at the chosen
 * component, records that choice in the share history preferences, launches it and closes.
 * mActivities is shared by the adapter and the click handler, so row positions match.
 */
package it.tallarel.android.fenix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.util.BundlePacker;
import it.tallarel.android.fenix.util.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String ARG_ENTITY = "arg_entity";
    private static final String ARG_URL = "arg_url";

    @InjectView(R.id.entity_name) TextView mEntityName;
    @InjectView(R.id.activity_list) ListView mActivityList;

    private List<Info> mActivities = Lists.emptyList();
    /**
     * Built once in onCreate and reused; onItemClick sets its component just before starting it.
     */
    private Intent mShareIntent;
    private TweetEntity mTweetEntity;
    private String mUrl;

    public static void show(FragmentActivity fa, TweetEntity entity) {
        ShareDialog d = new ShareDialog();
        d.setArguments(BundlePacker.get()
            .putParcelable(ARG_ENTITY, entity)
            .pack());
        d.show(fa.getSupportFragmentManager(), null);
    }

    public static void show(FragmentActivity fa, String url) {
        ShareDialog d = new ShareDialog();
        d.setArguments(BundlePacker.get()
            .putString(ARG_URL, url)
            .pack());
        d.show(fa.getSupportFragmentManager(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entity wins when both keys are present; with neither, mUrl stays null and the intent
        // carries a null text extra.
        if (getArguments().containsKey(ARG_ENTITY)) {
            mTweetEntity = getArguments().getParcelable(ARG_ENTITY);
            mUrl = mTweetEntity.getResourceUri();
        } else if (getArguments().containsKey(ARG_URL)) {
            mUrl = getArguments().getString(ARG_URL);
        }
        mShareIntent = new Intent(Intent.ACTION_SEND);
        mShareIntent.setType("text/plain");
        mShareIntent.putExtra(Intent.EXTRA_TEXT, mUrl);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_share, null);
        ButterKnife.inject(this, rootView);

        String name;
        // Prefers the entity's display text; when there is no entity or its text is empty, the raw
        // URL is shown instead.
        if (mTweetEntity != null && !TextUtils.isEmpty(mTweetEntity.getDisplayText())) {
            name = mTweetEntity.getDisplayText();
        } else {
            name = mUrl;
        }
        mEntityName.setText(name);

        mActivityList.setOnItemClickListener(this);
        populateActivityList();

        return new AlertDialog.Builder(getActivity())
            .setView(rootView)
            .create();
    }

    private void populateActivityList() {
        // The adapter is attached before the list is filled, then notified once sorting is done,
        // so it shows the sorted order.
        InfoAdapter adapter = new InfoAdapter(getActivity(), mActivities);
        mActivityList.setAdapter(adapter);
        PackageManager mgr = getActivity().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones this
        // implicit intent can start.
        List<ResolveInfo> list = mgr.queryIntentActivities(mShareIntent,
            PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : list) {
            mActivities.add(new Info(resolveInfo, mgr));
        }
        Collections.sort(mActivities, new Comparator<Info>() {
            @Override
            public int compare(Info lhs, Info rhs) {
                // Compares labels ignoring case, so "mail" sorts before "Notes" although lowercase
                // letters come after capitals in plain string order.
                return lhs.name.toString().compareToIgnoreCase(rhs.name.toString());
            }
        });

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is read against mActivities, the list the adapter was built on.
        Info info = mActivities.get(position);
        ComponentName chosenName = new ComponentName(info.info.activityInfo.packageName,
            info.info.activityInfo.name);
        // Setting the component makes the intent explicit, so it goes straight to the chosen app
        // rather than through a chooser.
        mShareIntent.setComponent(chosenName);
        updateShareHistory(chosenName);
        startActivity(mShareIntent);
        dismiss();
    }

    private void updateShareHistory(ComponentName name) {
        Prefs.get(getActivity()).setShareHistory(name);
    }

    private static class Info {
        ResolveInfo info;
        CharSequence name;
        Drawable icon;

        /**
         * Label and icon are loaded once here, so binding a row does no PackageManager work.
         */
        Info(ResolveInfo pInfo, PackageManager pm) {
            info = pInfo;
            name = info.loadLabel(pm);
            icon = info.loadIcon(pm);
        }
    }

    private static class InfoAdapter extends BindableListAdapter<Info> {

        public InfoAdapter(Context context, List<Info> items) {
            super(context, R.layout.dialog_share_item, items);
        }

        @Override
        public View newView(LayoutInflater inflater, int position, ViewGroup container) {
            return inflater.inflate(R.layout.dialog_share_item, container, false);
        }

        @Override
        public void bindView(Info item, int position, View view) {
            TextView label = (TextView) view.findViewById(R.id.activity_name);
            label.setText(item.name);
            ImageView icon = (ImageView) view.findViewById(R.id.activity_icon);
            icon.setImageDrawable(item.icon);
        }
    }
}
