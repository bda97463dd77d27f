/*
 * Supplies the rows of one widget's list. onDataSetChanged reads the widget's WidgetConfig from
 * Prefs and loads that account's home timeline or mentions from DataStore into mTweets. getCount,
 * getViewAt and getItemId then read that list by position. The launcher calls getViewAt off the
 * main thread, which is why the avatar can be loaded synchronously.
 */
package it.tallarel.android.fenix.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.Tweet;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one widget: the cached home timeline or mentions of the widget's account.
 */
public class FenixRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context mContext;
    private final int mAppWidgetId;
    /**
     * Starts empty, so getCount returns 0 before the first onDataSetChanged.
     */
    private List<Tweet> mTweets = new ArrayList<>();

    public FenixRemoteViewsFactory(Context appContext, Intent intent) {
        mContext = appContext;
        // Each factory serves the one widget whose id its service intent carries.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        WidgetConfig config = Prefs.get(mContext).getWidgetConfig(mAppWidgetId);
        if (config == null) {
            // A widget with no stored config shows an empty list instead of failing.
            mTweets = new ArrayList<>();
        } else if (config.getType() == WidgetConfig.TYPE_TIMELINE) {
            mTweets = DataStore.get().getHomeTimeline(config.getAccountId());
        } else {
            // Any type other than TYPE_TIMELINE is shown as mentions.
            mTweets = DataStore.get().getMentions(config.getAccountId());
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return mTweets.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Tweet tweet = mTweets.get(position);
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.widget_list_item);
        views.setTextViewText(R.id.user_name, tweet.getUser().getName());
        views.setTextViewText(R.id.user_screen_name, "@" + tweet.getUser().getScreenName());
        views.setTextViewText(R.id.tweet_text, tweet.getDisplayText());
        // A blocking load is allowed here. A null result leaves the avatar view as the layout
        // defines it.
        Bitmap avatar = ImageLoader.getInstance().loadImageSync(tweet.getUser().getProfileImageUrl());
        if (avatar != null) {
            views.setImageViewBitmap(R.id.user_avatar, avatar);
        }
        // Fills in the TweetActivity template of FenixWidgetProvider; only the id travels, since
        // the launcher cannot unparcel app classes.
        views.setOnClickFillInIntent(R.id.widget_item, new Intent().putExtra("arg_tweet_id", tweet.getId()));
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the launcher use its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The tweet id serves as the row id, which is what lets hasStableIds return true.
        return mTweets.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
