/*
 * Tests the home-screen widget end to end with Robolectric's ShadowAppWidgetManager. add creates a
 * widget and picks an account-and-list row in its configuration screen. rows reads the row texts
 * from FenixWidgetService's factory, as a launcher would. tapButton clicks a widget view and
 * returns the started activity. The test sets up timeline and mentions widgets, checks that rows
 * appear only after the sync intent runs, then checks the header and compose intents.
 */
package it.tallarel.android.fenix.widget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.testing.StandIn;
import it.tallarel.android.fenix.ui.activity.ComposeActivity;
import it.tallarel.android.fenix.ui.activity.MainActivity;
import it.tallarel.android.fenix.ui.fragment.MainFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static it.tallarel.android.fenix.ui.activity.Screen.idle;
import static it.tallarel.android.fenix.ui.activity.Screen.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FenixWidgetProviderTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

  /** The widget is added: Android runs the configuration screen, where a row is picked. */
  private int add(String row) {
    // createWidget inflates widget_list for the provider and returns the new id. The configuration
    // activity gets that id through the standard configure action and extra.
    int id = widgets.createWidget(FenixWidgetProvider.class, R.layout.widget_list);
    Activity config = Robolectric.buildActivity(FenixWidgetConfigActivity.class,
        new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    tapRow((ListView) config.findViewById(android.R.id.list), row);
    // The launcher keeps a configured widget only if its configuration activity ends with
    // RESULT_OK and sends back the widget id, so both are checked.
    assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
    assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    return id;
  }

  /** The texts of the widget's rows, as the home screen gets them from FenixWidgetService. */
  private List<String> rows(int id) {
    Intent i = new Intent(app, FenixWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    RemoteViewsService.RemoteViewsFactory f = Robolectric.buildService(FenixWidgetService.class, i).create().get().onGetViewFactory(i);
    f.onCreate();
    // Rows are read only after onDataSetChanged, the call in which a factory refreshes its data.
    f.onDataSetChanged();
    List<String> r = new ArrayList<>();
    for (int p = 0; p < f.getCount(); p++) {
      // Each RemoteViews row is applied into a spare FrameLayout so that its tweet_text view can
      // be read.
      View row = f.getViewAt(p).apply(app, new FrameLayout(app));
      r.add(((TextView) row.findViewById(R.id.tweet_text)).getText().toString());
    }
    return r;
  }

  /** The screen a widget button brings up (the last one started, above its parents). */
  private Intent tapButton(int id, int button) {
    widgets.getViewFor(id).findViewById(button).performClick();
    idle();
    Intent top = shadowOf(app).getNextStartedActivity();
    // Empties the queue of recorded activity starts after keeping the first intent it gave. A
    // later tap then sees only its own starts.
    while (shadowOf(app).getNextStartedActivity() != null) { }
    return top;
  }

  /** Timeline and mentions widgets of the chosen account: their rows, sync, open and compose buttons. */
  @Test public void configuredWidgetsShowTheirAccountAndAct() throws Exception {
    long me = StandIn.newUser("Widget Owner"), friend = StandIn.newUser("Widget Friend");
    StandIn.state().follow(me, friend);
    StandIn.state().addTweet(friend, "on the home screen");
    StandIn.state().addTweet(friend, "@" + StandIn.state().user(me).screenName + " hello widget");
    StandIn.signIn(me);
    // Configuration rows are picked by this text: the account's handle, a middle dot, then the
    // list's title.
    String mine = "@" + StandIn.state().user(me).screenName + " \u00b7 ";
    int timeline = add(mine + app.getString(R.string.timeline));
    int mentions = add(mine + app.getString(R.string.mentions));
    View view = widgets.getViewFor(timeline);
    assertEquals("Widget Owner", ((TextView) view.findViewById(R.id.account_name)).getText().toString());
    assertEquals(app.getString(R.string.timeline), ((TextView) view.findViewById(R.id.list_type)).getText().toString());
    assertTrue(rows(timeline).isEmpty());

    widgets.getViewFor(timeline).findViewById(R.id.sync_button).performClick();
    Intent sync = shadowOf(app).getNextStartedService();
    assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
    Method handle = SyncService.class.getDeclaredMethod("onHandleIntent", Intent.class);
    // setAccessible lets the test call onHandleIntent even if it is not public. The sync then runs
    // on the test thread, not through the service's queue.
    handle.setAccessible(true);
    handle.invoke(Robolectric.buildService(SyncService.class, sync).create().get(), sync);
    assertTrue(rows(timeline).contains("on the home screen"));
    // The timeline only has to contain the tweet, but the mentions widget must list exactly the
    // one tweet that names the owner.
    assertEquals("[@" + StandIn.state().user(me).screenName + " hello widget]", rows(mentions).toString());

    Intent open = tapButton(mentions, R.id.widget_header);
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    // The section travels as the enum's ordinal, so reordering MainFragment.Section changes the
    // expected extra.
    assertEquals(MainFragment.Section.MENTIONS.ordinal(), open.getIntExtra("arg_section", -1));
    assertEquals(me, open.getLongExtra("arg_notification_account_id", -1));
    Intent compose = tapButton(timeline, R.id.new_tweet_button);
    assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
    assertEquals(me, compose.getLongExtra("arg_account_id", -1));
  }
}
