/*
 * Builds and pushes the home-screen widget views, one widget id at a time. onUpdate passes each id
 * to update, which reads that widget's stored WidgetConfig and its account. update wires the
 * header, compose and sync buttons and the list adapter, then sets the header text and avatar
 * before replacing the widget's views. If either the config or the account is missing, it does
 * nothing and the widget keeps its previous views. onDeleted removes the stored config of each
 * removed widget.
 */
package it.tallarel.android.fenix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.ui.activity.ComposeActivity;
import it.tallarel.android.fenix.ui.activity.MainActivity;
import it.tallarel.android.fenix.ui.activity.TweetActivity;
import it.tallarel.android.fenix.ui.fragment.MainFragment;

public class FenixWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            update(context, appWidgetId);
        }
    }

    /**
     * Public and static, so it can refresh a single widget from outside a broadcast.
     */
    public static void update(Context context, int appWidgetId) {
        WidgetConfig config = Prefs.get(context).getWidgetConfig(appWidgetId);
        if (config != null) {

            Account  account = DataStore.get().getAccount(config.getAccountId());
            if (account != null) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list);

                Intent timelineIntent = new Intent(context, MainActivity.class);
                timelineIntent.putExtra("arg_notification_account_id", config.getAccountId());
                // Any type other than TYPE_TIMELINE opens the mentions section, including the
                // unset value -1.
                if (config.getType() == WidgetConfig.TYPE_TIMELINE)
                    timelineIntent.putExtra("arg_section", MainFragment.Section.TIMELINE.ordinal());
                else
                    timelineIntent.putExtra("arg_section", MainFragment.Section.MENTIONS.ordinal());
                // The widget id is the request code, and the compose and detail intents use twice
                // and three times it. For widget 5 that gives 5, 10 and 15. FLAG_CANCEL_CURRENT
                // drops any matching earlier PendingIntent so the new extras take effect.
                PendingIntent timelinePendingIntent = TaskStackBuilder.create(context).addParentStack(MainActivity.class)
                        .addNextIntent(timelineIntent)
                        .getPendingIntent(appWidgetId, PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.widget_header, timelinePendingIntent);

                Intent newTweetIntent = ComposeActivity.buildNewTweetIntent(context, config.getAccountId());
                PendingIntent tweetPendingIntent = TaskStackBuilder.create(context).addParentStack(ComposeActivity.class)
                        .addNextIntent(newTweetIntent).
                        getPendingIntent(appWidgetId * 2, PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.new_tweet_button, tweetPendingIntent);

                Intent syncIntent = new Intent(context, SyncService.class);
                // Request code 0 and no flags make one sync PendingIntent that every widget
                // shares, since the intent carries nothing widget-specific.
                PendingIntent actionCallback = PendingIntent.getService(context.getApplicationContext(),
                        0, syncIntent, 0);
                views.setOnClickPendingIntent(R.id.sync_button, actionCallback);

                Intent widgetServiceIntent = new Intent(context, FenixWidgetService.class);
                widgetServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Turning the intent into its own data URI makes each widget's intent differ under
                // Intent.filterEquals. Without it, the system could reuse one list factory for
                // several widgets.
                widgetServiceIntent.setData(Uri.parse(widgetServiceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                views.setRemoteAdapter(appWidgetId, R.id.widget_list, widgetServiceIntent);
                // The empty view appears in place of the list whenever the adapter reports no
                // items.
                views.setEmptyView(R.id.widget_list, R.id.empty_view);

                Intent statusDetailIntent = new Intent(context, TweetActivity.class);
                PendingIntent pendingIntentTemplate = TaskStackBuilder.create(context)
                        .addParentStack(TweetActivity.class)
                        .addNextIntent(statusDetailIntent).getPendingIntent(appWidgetId * 3,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                // List rows supply only fill-in intents, which are merged into this template to
                // open the tapped tweet.
                views.setPendingIntentTemplate(R.id.widget_list, pendingIntentTemplate);

                views.setTextViewText(R.id.account_name, account.getName());
                if (config.getType() == WidgetConfig.TYPE_TIMELINE) {
                    views.setTextViewText(R.id.list_type, context.getString(R.string.timeline));
                } else {
                    views.setTextViewText(R.id.list_type, context.getString(R.string.mentions));
                }
                // Loads the image synchronously on the calling thread. A null result leaves the
                // avatar view unchanged.
                Bitmap userAvatar = ImageLoader.getInstance().loadImageSync(account.getProfileImageUrl());
                if (userAvatar != null) {
                    Matrix matrix = new Matrix();
                    // Scales the image to fit inside 256x256, keeping its aspect ratio. For
                    // example, 512x384 scales by 0.5 to 256x192. The last argument of createBitmap
                    // turns on filtering for a smoother result.
                    matrix.setRectToRect(new RectF(0, 0,
                            userAvatar.getWidth(), userAvatar.getHeight()), new RectF(0, 0,
                            256, 256), Matrix.ScaleToFit.CENTER);
                    userAvatar = Bitmap.createBitmap(userAvatar, 0, 0, userAvatar.getWidth(), userAvatar.getHeight(), matrix, true);
                    views.setImageViewBitmap(R.id.user_avatar, userAvatar);
                }
                // Replaces the widget's whole view hierarchy, so every view set above must be set
                // on each update.
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        Prefs prefs = Prefs.get(context);
        // Stored configs of deleted widgets would otherwise stay in Prefs.
        for (int i : appWidgetIds) {
            prefs.clearWidget(i);
        }
    }
}
