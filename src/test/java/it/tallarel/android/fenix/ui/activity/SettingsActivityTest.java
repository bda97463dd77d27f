/*
 * Checks that choices made on the settings screens reach the code that reads them. Each test signs
 * in through StandIn, sets up MainActivity and opens SettingsActivity from the drawer, using open
 * to pick a header. Preference rows and dialogs are then tapped on the list found by preferences.
 * Assertions cover Prefs, DataStore, started intents and services, scheduled alarms and posted
 * notifications. row and groups read the navigation editor and the drawer, and syncMentions runs a
 * SyncService refresh within the test.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceFragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.TweetEntityStrategyFactory;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.UserList;
import it.tallarel.android.fenix.preferences.NavigationFragment;
import it.tallarel.android.fenix.preferences.NavigationItem;
import it.tallarel.android.fenix.preferences.PinnedListNavigationItem;
import it.tallarel.android.fenix.service.StreamingService;
import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.testing.StandIn;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static it.tallarel.android.fenix.ui.activity.Screen.dialog;
import static it.tallarel.android.fenix.ui.activity.Screen.drawer;
import static it.tallarel.android.fenix.ui.activity.Screen.idle;
import static it.tallarel.android.fenix.ui.activity.Screen.press;
import static it.tallarel.android.fenix.ui.activity.Screen.shows;
import static it.tallarel.android.fenix.ui.activity.Screen.startNext;
import static it.tallarel.android.fenix.ui.activity.Screen.tap;
import static it.tallarel.android.fenix.ui.activity.Screen.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  /** Settings from the drawer, then the screen of one header. */
  private static Activity open(MainActivity main, int header) {
    // Settings headers are matched by their visible label, so the header's string resource is
    // resolved on the settings screen.
    tap(main, R.id.drawer_settings);
    Activity settings = startNext(SettingsActivity.class);
    tapRow((ListView) settings.findViewById(android.R.id.list), settings.getString(header));
    return settings;
  }

  private static ListView preferences(Activity settings) {
    // Preference screens use the platform fragment manager rather than the support one. The first
    // PreferenceFragment found supplies the list, and an AssertionError is thrown if there is
    // none.
    for (Fragment f : settings.getFragmentManager().getFragments()) {
      if (f instanceof PreferenceFragment) return (ListView) f.getView().findViewById(android.R.id.list);
    }
    throw new AssertionError("no preference screen");
  }

  /** Theme and links colour change the live preview, the next screen's theme and the saved colours. */
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void appearanceReachesPreviewAndNextScreen() throws Exception {
    StandIn.signIn(StandIn.newUser("Styled"));
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Activity settings = open(main, R.string.settings_appearance);
    ListView list = preferences(settings);

    tapRow(list, "Theme");
    // Picking Dark redraws the preview row inside the same preference list, whose background must
    // become the dark colour resource.
    tapRow(dialog().getListView(), "Dark");
    View preview = list.findViewById(R.id.preview_container);
    int dark = settings.getResources().getColor(R.color.background_dark);
    assertEquals(dark, ((ColorDrawable) preview.getBackground()).getColor());

    tapRow(list, "Links colour");
    AlertDialog picker = dialog();
    ViewGroup palette = (ViewGroup) picker.findViewById(R.id.color_picker);
    ((ViewGroup) palette.getChildAt(1)).getChildAt(3).performClick(); // the 8th swatch, #3498db
    // The dialog's own preview takes the picked colour before anything is confirmed.
    assertEquals(0xff3498db, ((TextView) picker.findViewById(R.id.color_preview)).getCurrentTextColor());
    press(picker, DialogInterface.BUTTON_POSITIVE);
    // Only the positive button saves; the foreground saved for this primary colour is opaque
    // white.
    assertEquals(0xff3498db, Prefs.get(settings).getCurrentPrimaryColor());
    assertEquals(0xffffffff, Prefs.get(settings).getCurrentForegroundColor());
    Spanned sample = (Spanned) ((TextView) list.findViewById(R.id.tweet_text)).getText();
    // The preview tweet's first ForegroundColorSpan within its first six characters must carry the
    // new links colour.
    assertEquals(0xff3498db, sample.getSpans(0, 6, ForegroundColorSpan.class)[0].getForegroundColor());
    // Saving the screen image relies on the NATIVE graphics mode set on this test.
    Screen.png(settings, "target/settings-screen.png");

    // A settings screen opened after the change must resolve windowBackground to the dark colour,
    // which shows that the theme reaches screens started later.
    tap(main, R.id.drawer_settings);
    Activity next = startNext(SettingsActivity.class);
    TypedValue background = new TypedValue();
    next.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
    assertEquals(dark, background.data);
  }

  /** Links open outside once the in-app browser is off; per-account notification switches decide. */
  @Test public void browserAndNotificationSwitchesReachTheirReaders() throws Exception {
    long me = StandIn.newUser("Switches"), fan = StandIn.newUser("Fan");
    // The screen name labels this account's notification row and makes the new tweets mention it.
    String myName = StandIn.state().user(me).screenName;
    StandIn.signIn(me);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    ListView browser = preferences(open(main, R.string.settings_browser));
    // Per the method's comment, this tap turns the in-app browser off; the reading mode picked
    // afterwards must then show as Always.
    tapRow(browser, "Open links in the app");
    tapRow(browser, "Reading mode");
    tapRow(dialog().getListView(), "Always");
    assertTrue(shows(browser, "Always"));
    // This is a URL entity over characters 0 to 19; running its default strategy on main does what
    // a tap on the link does.
    TweetEntity link = new TweetEntity.Builder(TweetEntity.Type.URL, 0, 19).setResourceUri("http://example.com/").build();
    new TweetEntityStrategyFactory().getDefaultStrategy(link, null).run(main);
    Intent opened = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    // An ACTION_VIEW intent with no component is implicit, so the link goes to an outside app
    // rather than one of the app's screens.
    assertNull(opened.getComponent());

    ListView notifications = preferences(open(main, R.string.notifications));
    // The account's switches open in a dialog. The first Mentions tap leaves mention notifications
    // on, as the single notification that follows shows, and the second tap turns them off.
    tapRow(notifications, "@" + myName);
    ListView mine = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    tapRow(mine, main.getString(R.string.mentions));
    StandIn.state().addTweet(fan, "@" + myName + " first");
    syncMentions();
    NotificationManager nm = (NotificationManager) main.getSystemService(Activity.NOTIFICATION_SERVICE);
    // cancelAll empties the manager, so the later count of zero measures only the second sync.
    StandIn.until(() -> shadowOf(nm).size() == 1, 10000);
    nm.cancelAll();

    tapRow(mine, main.getString(R.string.mentions));
    StandIn.state().addTweet(fan, "@" + myName + " second");
    syncMentions();
    // Two stored mentions prove the second sync ran, so the missing notification comes from the
    // switch alone.
    assertEquals(2, DataStore.get().getMentions(me).size());
    idle();
    assertEquals(0, shadowOf(nm).size());
  }

  /** Streaming on starts the stream; off, polling is armed at the chosen refresh interval. */
  @Test public void streamingAndIntervalRescheduleSync() {
    StandIn.signIn(StandIn.newUser("Streamer"));
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView general = preferences(open(main, R.string.settings_general));
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    // Services started during setup are drained, so the next one read is the one the Streaming
    // switch starts.
    while (app.getNextStartedService() != null) { }

    tapRow(general, "Streaming");
    assertEquals(StreamingService.class.getName(), app.getNextStartedService().getComponent().getClassName());

    // The second tap turns streaming off, which lets the refresh interval arm polling.
    tapRow(general, "Streaming");
    tapRow(general, "Refresh interval");
    tapRow(dialog().getListView(), "30 minutes");
    AlarmManager am = (AlarmManager) main.getSystemService(Activity.ALARM_SERVICE);
    List<Long> polls = new ArrayList<>();
    // Only alarms whose PendingIntent targets SyncService are kept, and each one's repeat interval
    // is recorded.
    for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
      if (SyncService.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
        polls.add(a.interval);
      }
    }
    // Thirty minutes is 30 × 60 × 1000 = 1800000 ms, and a one-element list means exactly one
    // polling alarm exists.
    assertEquals("[1800000]", polls.toString());
  }

  /** A sound picked once the screen was rebuilt (rotated) is kept for the account that asked. */
  @Test public void soundPickedAfterRotation() {
    long me = StandIn.newUser("Ringer");
    StandIn.signIn(me);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    tap(main, R.id.drawer_settings);
    // The controller is kept so that the same settings screen can be recreated later.
    ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class,
        shadowOf(main).getNextStartedActivity()).setup();
    tapRow((ListView) c.get().findViewById(android.R.id.list), main.getString(R.string.notifications));
    tapRow(preferences(c.get()), "@" + StandIn.state().user(me).screenName);
    tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), main.getString(R.string.notification_sound));
    // The picker's request is kept, so the result can be addressed to it after the rebuild.
    Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
    // recreate replaces the activity as a rotation would, so the result reaches a new instance
    // that must still know which account asked.
    c.recreate();
    Uri sound = Uri.parse("content://media/internal/audio/media/7");
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, sound), new ShadowMediaPlayer.MediaInfo()); // a playable sound
    shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
    assertEquals(sound, Prefs.get(main).getNotificationSound(me));
  }

  /** A mentions refresh, run as the system runs the service the app starts. */
  private static void syncMentions() throws Exception {
    // Earlier started services are drained, so the intent read below is the one this call starts.
    while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
    SyncService.syncMentions(RuntimeEnvironment.getApplication(), SyncService.Direction.FORWARD);
    Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    // onHandleIntent is invoked through reflection on a service that Robolectric created from that
    // intent, so the refresh runs within the test. idle then runs the work it posted.
    Method handle = SyncService.class.getDeclaredMethod("onHandleIntent", Intent.class);
    handle.setAccessible(true);
    handle.invoke(Robolectric.buildService(SyncService.class, i).create().get(), i);
    idle();
  }

  /** Sections of one account: dragged, hidden, a pinned list removed; its main pages and drawer follow. */
  @Config(qualifiers = "h1000dp") // every section row on screen
  @Test public void navigationSectionsPerAccount() {
    long other = StandIn.newUser("Other Account"), me = StandIn.newUser("Sections");
    StandIn.signIn(other);
    StandIn.signIn(me);
    // The list is added to both the state and DataStore, so its row can show the name "Pinned
    // news".
    UserList pinned = new UserList();
    pinned.setId(StandIn.state().addList(me, "Pinned news", "", true));
    pinned.setName("Pinned news");
    pinned.setDescription("");
    DataStore.get().addUserList(me, pinned);
    List<NavigationItem> navigation = NavigationFragment.getDefaultNavigation();
    // The pinned list is inserted at index 6 of the default navigation.
    navigation.add(6, new PinnedListNavigationItem(pinned.getId())); // as "pin list" leaves it
    Prefs.get(RuntimeEnvironment.getApplication()).setNavigation(me, navigation);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    tapRow(preferences(open(main, R.string.settings_navigation)), "Sections");
    AlertDialog editor = dialog();
    Spinner accounts = (Spinner) editor.findViewById(R.id.account_selector);
    // The editor works on one account at a time, so the spinner is moved to the entry whose id is
    // me.
    for (int i = 0; i < accounts.getCount(); i++) {
      if (((Account) accounts.getItemAtPosition(i)).getId() == me) accounts.setSelection(i);
    }
    idle();
    ListView sections = (ListView) editor.findViewById(R.id.navigation_list);
    // Unchecking hides Mentions, and the remove button drops the pinned list; idle lets the list
    // redraw before rows are read again.
    row(sections, "Mentions").findViewById(R.id.navigation_checkbox).performClick();
    row(sections, "Pinned news").findViewById(R.id.navigation_remove).performClick();
    idle();
    View timeline = row(sections, "Timeline"), activity = row(sections, "Activity");
    // A long press on Activity's drag handle starts the drag, and moving to the vertical middle of
    // Timeline's row and releasing drops it there, ahead of Timeline.
    activity.findViewById(R.id.dragger).performLongClick();
    float y = timeline.getTop() + timeline.getHeight() / 2f;
    sections.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
    sections.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    press(editor, DialogInterface.BUTTON_POSITIVE);

    // A fresh MainActivity reads the saved navigation, so the first page, the pager's count of 5
    // and the drawer groups all reflect the edits.
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals("Activity", main.getSupportActionBar().getTitle().toString());
    assertEquals(5, ((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
    assertEquals("[Activity, Timeline, Messages, Likes, Favorite users, Discover, Lists, Saved searches]",
        groups(drawer(main)).toString());

    DataStore.get().setCurrentAccount(DataStore.get().getAccount(other));
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The other account still lists Mentions at drawer group index 1, so the edits touched only
    // me.
    assertEquals("Mentions", groups(drawer(main)).get(1));
  }

  /** The shown row of the list with this label. */
  private static View row(ListView list, String label) {
    // Only rows that are laid out are searched, which is why the test asks for a 1000dp tall
    // screen.
    for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), label)) return list.getChildAt(i);
    throw new AssertionError("no row " + label);
  }

  private static List<String> groups(ListView drawer) {
    List<String> r = new ArrayList<>();
    // Position 0 is skipped. Each later row is built by the adapter with a null convertView and
    // read as a TextView.
    for (int p = 1; p < drawer.getAdapter().getCount(); p++) {
      r.add(((TextView) drawer.getAdapter().getView(p, null, drawer)).getText().toString());
    }
    return r;
  }
}
