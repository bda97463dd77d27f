/*
 * Exercises ProfileActivity for the signed-in user against the StandIn server and its State,
 * driving the screen only through Screen's helpers that read visible text, click what shows a
 * given text, pick menu entries and poll the looper until a condition holds. One test walks the
 * tabs, edits the profile through its dialog and uploads avatar and header images, checking both
 * the State and the server's request log. The others check that a tab revisited before its first
 * page arrives lists it once, that failing fetches clear the loading row, and that a rotation
 * rebuilds the list for the new activity.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.testing.StandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

import static it.tallarel.android.fenix.ui.activity.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

  /** Your own profile: tabs, then edit the fields and change the avatar and the header. */
  @Test public void ownProfileTabsEditAndImages() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Owner"), reader = StandIn.newUser("Reader"), idol = StandIn.newUser("Idol");
    // Reader follows the owner and the owner follows Idol, so both counts are one, matching the
    // single tweet.
    s.follow(reader, me);
    s.follow(me, idol);
    s.addTweet(me, "my own words");
    StandIn.signIn(me);

    ProfileActivity a = open(ProfileActivity.class, new Intent()); // as the drawer opens it
    ListView list = (ListView) a.findViewById(android.R.id.list);
    waitRows(list, "my own words");
    waitFor(a, "1\nFollowers");
    assertTrue(text(a).contains("1\nTweets") && text(a).contains("1\nFollowing"));
    // The leading line break matches the tab, whose one text holds the count, a break and the
    // label; a bare "Followers" could match other text.
    click(a, "\nFollowers");
    waitRows(list, "Reader");
    click(a, "\nFollowing");
    waitRows(list, "Idol");

    menu(a, R.id.action_edit_profile);
    // The edit entry shows an AlertDialog, read back as the latest dialog.
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) d.findViewById(R.id.profile_name)).setText("New Owner");
    ((EditText) d.findViewById(R.id.profile_description)).setText("Writes things");
    ((EditText) d.findViewById(R.id.profile_location)).setText("Milan");
    ((EditText) d.findViewById(R.id.profile_website)).setText("http://example.com/");
    d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(a, "New Owner");
    waitFor(a, "Writes things");
    State.User u = s.user(me);
    // Joining the four fields checks all of them in one assertion against what the State stored.
    assertEquals("New Owner|Writes things|Milan|http://example.com/", u.name + "|" + u.description + "|" + u.location + "|" + u.url);

    File png = File.createTempFile("pick", ".png");
    // A 300×200 photo from the State serves as the picked file for both uploads.
    Files.write(png.toPath(), s.media(s.addPhoto(300, 200)).data);
    pick(a, R.id.action_upload_profile_image, png);
    toast("Uploading profile image…");
    // Key null means any request to that path made as the owner counts.
    until(() -> hit("account/update_profile_image", me, null, null));
    pick(a, R.id.action_upload_header_image, png);
    toast("Uploading header image…");
    until(() -> hit("account/update_profile_banner", me, null, null));
  }

  /** Back on a tab whose first page is still on its way: the page shows once. */
  @Test public void tabRevisitedBeforeItsPage() throws Exception {
    long me = StandIn.newUser("Switcher"), fan = StandIn.newUser("Only Fan");
    StandIn.state().follow(fan, me);
    StandIn.signIn(me);
    ProfileActivity a = open(ProfileActivity.class, new Intent());
    ListView list = (ListView) a.findViewById(android.R.id.list);
    waitFor(a, "1\nFollowers");
    View tabs = a.findViewById(R.id.tabs);
    // Plain performClick, not Screen.click, so no settling happens between switches and the first
    // followers page is still pending when the tab is revisited.
    find(tabs, "\nFollowers").performClick();
    find(tabs, "\nTweets").performClick();
    find(tabs, "\nFollowers").performClick();
    settle();
    // Splitting on the name and subtracting one counts occurrences: one row gives two parts, a
    // duplicate would give three.
    assertEquals(1, rows(list).split("Only Fan").length - 1);
  }

  /** With the service failing, the tweets and followers tabs end their loading. */
  @Test public void failedFetchesEndTheLoading() throws Exception {
    Account account = StandIn.signIn(StandIn.newUser("Cut Off"));
    System.setProperty("twitter4j.restBaseURL", StandIn.server().baseUrl() + "down/"); // the service answers 404
    // The client is set up again with the account after the property changes, so its requests go
    // to the failing base URL.
    TwitterClient.get().init(account, RuntimeEnvironment.getApplication());
    ProfileActivity a = open(ProfileActivity.class, new Intent());
    ListView list = (ListView) a.findViewById(android.R.id.list);
    settle();
    assertFalse(loading(list));
    click(a, "\nFollowers");
    // Switching tabs after a failure must not bring the loading row back either.
    assertFalse(loading(list));
    StandIn.server().applySystemProperties();
  }

  /** After a rotation the list's rows are made for the new screen, and the profile can still be edited. */
  @Test public void afterRotation() throws Exception {
    long me = StandIn.newUser("Turning Owner");
    StandIn.state().addTweet(me, "said before the turn");
    StandIn.signIn(me);
    // Built without an Intent, as the drawer opens the owner's own profile.
    ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
    waitRows((ListView) c.get().findViewById(android.R.id.list), "said before the turn");
    // Recreation destroys the activity and builds a new one, as a rotation does.
    c.recreate();
    ProfileActivity a = c.get();
    ListView list = (ListView) a.findViewById(android.R.id.list);
    waitRows(list, "said before the turn");
    // The wrapped adapter must use the new activity as its context, not the destroyed one.
    assertSame(a, ((ArrayAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getContext());
    // The edit entry must still be visible and enabled after recreation.
    menu(a, R.id.action_edit_profile);
  }

  /** The menu entry opens the system's picker; the person picks the file. */
  private static void pick(Activity a, int menuId, File file) {
    menu(a, menuId);
    // The menu entry starts a picker for a result; it is captured here instead of being launched.
    ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
    // Hands the file's URI back as the picked result, as the picker would.
    shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
  }
}
