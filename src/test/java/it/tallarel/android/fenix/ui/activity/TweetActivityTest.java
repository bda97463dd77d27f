/*
 * Opens TweetActivity and its neighbours the way the app does and checks what the detail screen
 * shows and where its taps lead. Each test builds tweets, replies, media, places, retweets and
 * likes in the StandIn state, then signs in. It starts the screen through a plain host Activity or
 * ProfileActivity. waitFor and until cover asynchronous loads before assertions on screen text,
 * started intents, toasts and DataStore. The whole class runs with NATIVE graphics, so photos
 * decode to bitmaps and png can save the screen.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.MuteFilter;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.jobs.JobRetweet;
import it.tallarel.android.fenix.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

import static it.tallarel.android.fenix.ui.activity.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TweetActivityTest {

  /** A tweet opened from a list: fresh counts, source, photo, place, thread; then its links. */
  @Test public void tweetAndItsLinks() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Reader"), author = StandIn.newUser("Tweet Author"), asker = StandIn.newUser("Asker");
    long fan = StandIn.newUser("Big Fan"), replier = StandIn.newUser("Replier");
    long question = s.addTweet(asker, "what is up?");
    // The shown tweet replies to question, which is why "what is up?" appears in its thread.
    long id = s.addReply(author, "sunset at the beach", question);
    State.Tweet t = s.tweet(id);
    // A 400×300 photo and a place with coordinates are set on the state's tweet after it is
    // created.
    t.mediaIds = new long[] {s.addPhoto(400, 300)};
    t.lat = 41.9;
    t.lon = 12.5;
    t.place = "Rome, Italy";
    // One reply, one retweet and one like, all by other users, give the counts "1 retweet" and "1
    // like".
    s.addReply(replier, "lovely colours", id);
    s.retweet(fan, id);
    s.favorite(fan, id);
    StandIn.signIn(me);

    Activity list = Robolectric.setupActivity(Activity.class);
    // TweetActivity.start is fired from the host, and started then yields the intent that open
    // builds the screen from.
    TweetActivity.start(list, TwitterClient.get().getTweet(id)); // as a tweet list opens it
    TweetActivity a = open(TweetActivity.class, started(list, TweetActivity.class));
    // The source label and the replies load separately, so both are awaited before the whole
    // screen text is read once.
    waitFor(a, "via Stand-in");
    waitFor(a, "lovely colours");
    String screen = text(a);
    for (String x : new String[] {"Tweet Author", "sunset at the beach", "from Rome, Italy", "1 retweet", "1 like",
        "what is up?"}) {
      assertTrue(x + " missing in\n" + screen, screen.contains(x));
    }
    ViewGroup media = (ViewGroup) a.findViewById(R.id.tweet_images_container);
    // The first image view must hold a decoded BitmapDrawable while the container is shown, before
    // the screenshot.
    until(() -> media.isShown() && ((ImageView) media.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
    png(a, "target/tweet-screen.png");

    // Each count opens its own list screen, and both lists must include the user who retweeted and
    // liked.
    click(a, "1 retweet");
    Activity rts = open(RetweetersActivity.class, started(a, RetweetersActivity.class));
    waitRows((ListView) rts.findViewById(android.R.id.list), "Big Fan");
    click(a, "1 like");
    Activity likes = open(FavoritersActivity.class, started(a, FavoritersActivity.class));
    waitRows((ListView) likes.findViewById(android.R.id.list), "Big Fan");

    // The source label opens a dialog. "Open in browser" starts an intent whose target class is
    // not checked, only its data URL.
    click(a, "via Stand-in");
    click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Open in browser");
    Intent site = started(a, null);
    assertEquals("http://127.0.0.1/", site.getDataString());
    click(a, "via Stand-in");
    // "Mute" on the same dialog must add exactly one CLIENT mute filter for me.
    click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mute");
    toast("Client muted");
    assertEquals(1, DataStore.get().getMuteFilters(me).get(MuteFilter.Type.CLIENT).size());

    click(a, "from Rome, Italy");
    Activity map = open(MapActivity.class, started(a, MapActivity.class));
    // The map shows the coordinates to five decimals: 41.9 becomes "41.90000" and 12.5 becomes
    // "12.50000".
    assertTrue(text(map).contains("Rome, Italy") && text(map).contains("41.90000, 12.50000"));
  }

  /** In two panes a reply opened over a tweet cues its own video in its own view. */
  @Config(qualifiers = "sw600dp")
  @Test public void videoOfAStackedTweet() throws Exception {
    State s = StandIn.state();
    long me = StandIn.newUser("Wide Viewer");
    long first = s.addTweet(me, "watch https://www.youtube.com/watch?v=dQw4w9WgXcQ");
    s.addReply(StandIn.newUser("Replying Friend"), "and https://www.youtube.com/watch?v=9bZkp7q19f0", first);
    StandIn.signIn(me);
    PackageInfo youTubeApp = new PackageInfo();
    youTubeApp.packageName = "com.google.android.youtube";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTubeApp);
    ProfileActivity a = open(ProfileActivity.class, new Intent());
    ListView list = (ListView) a.findViewById(android.R.id.list);
    // The list is polled until it has more than two items and item 1 is a Tweet, and that item is
    // then clicked open in the secondary pane.
    until(() -> list.getAdapter().getCount() > 2 && list.getAdapter().getItem(1) instanceof Tweet);
    shadowOf(list).performItemClick(1);
    ViewGroup panel = (ViewGroup) a.findViewById(R.id.secondary_container);
    waitFor(a, "Replying Friend");
    // The matching view is only the text, so the walk climbs parents until it reaches the row
    // tagged with its Tweet, which handles the click.
    View reply = find(panel, "Replying Friend");
    while (!(reply.getTag() instanceof Tweet)) reply = (View) reply.getParent();
    reply.performClick();
    settle();
    // The last child of the panel is the newest stacked view, and its own video container must
    // name the reply's video id, not the first tweet's.
    View stacked = panel.getChildAt(panel.getChildCount() - 1);
    until(() -> text(stacked.findViewById(R.id.tweet_video_container)).contains("9bZkp7q19f0"));
  }

  /** A status link without an id shows as a link; a retweet made of another tweet leaves the one shown unmarked. */
  @Test public void retweetOfAnotherTweet() throws Exception {
    State s = StandIn.state();
    long author = StandIn.newUser("Plain Author");
    // The shown tweet ends with a status link that has no id after "status/".
    long shown = s.addTweet(author, "the one shown, from https://twitter.com/someone/status/"), other = s.addTweet(author, "the one retweeted");
    StandIn.signIn(StandIn.newUser("Retweeter"));
    Activity list = Robolectric.setupActivity(Activity.class);
    TweetActivity.start(list, TwitterClient.get().getTweet(shown)); // as a tweet list opens it
    TweetActivity a = open(TweetActivity.class, started(list, TweetActivity.class));
    waitFor(a, "the one shown");
    // The retweet targets other, so after the Retweeted toast the shown tweet's retweeted_by line
    // must stay hidden.
    FenixApp.getInstance().getNetworkJobManager().addJobInBackground(new JobRetweet(other)); // as the retweet dialog does
    toast("Retweeted");
    assertFalse(a.findViewById(R.id.retweeted_by).isShown());
  }
}
