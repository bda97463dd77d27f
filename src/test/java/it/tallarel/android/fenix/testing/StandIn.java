package it.tallarel.android.fenix.testing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.app.NotificationBus;
import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.data.Account;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in server of stubs/server, started once per test sandbox with the app
 * pointed at it, and the steps that put a test behind the licence gate.
 */
public final class StandIn {
  /**
   * Started once and shared by every test that runs while this class stays loaded, so users,
   * tweets and GIFs from earlier tests are still in its state.
   */
  private static StandInServer server;
  private static FenixApp app;
  private static final AtomicInteger names = new AtomicInteger();

  public static synchronized StandInServer server() {
    if (server == null) {
      server = StandInServer.start();
    }
    // the properties are the JVM's: another sandbox's server may have taken them over
    server.applySystemProperties();
    // This runs on every call, not only at start-up, because any earlier test may have ended with
    // a delivery message still queued.
    restartDelivery(EventBus.getDefault());
    restartDelivery(NotificationBus.getDefault());
    // each test has a new app, and the bus still holds the one of the test before
    if (app != null && app != FenixApp.getInstance()) NotificationBus.getDefault().unregister(app);
    app = FenixApp.getInstance();
    return server;
  }

  /**
   * A bus delivers to the main thread through one message at a time; when a test ends with that
   * message queued, the looper's reset drops it and the bus waits for it forever: send another.
   */
  private static void restartDelivery(EventBus bus) {
    try {
      // This reaches a private field by its name, so a rename in the bus library throws
      // AssertionError and fails every test that calls server().
      Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
      poster.setAccessible(true);
      Handler h = (Handler) poster.get(bus);
      h.sendMessage(h.obtainMessage());
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  public static State state() {
    return server().state();
  }

  /** A new user of the stand-in, with a screen name no other test uses. */
  public static long newUser(String name) {
    // "Alt Poster" becomes something like "alt_poster2". The counter never resets here, so the
    // same display name still gives a new screen name.
    String screenName = name.toLowerCase().replace(' ', '_') + names.incrementAndGet();
    return state().addUser(screenName, name);
  }

  /** Stores a made-up consumer pair in the app's preferences, as a completed bootstrap would. */
  public static void bootstrapped() {
    Context c = RuntimeEnvironment.getApplication();
    // commit() writes synchronously, so the pair is stored before the next step reads it.
    PreferenceManager.getDefaultSharedPreferences(c).edit()
        .putString("cache_key", "test-consumer-key").putString("cache_secret", "test-consumer-secret").commit();
  }

  /** Behind the gate, the stand-in user signed in as the current account, as sign-in leaves it. */
  public static Account signIn(long userId) {
    // server() goes first, so the system properties point the app at the server before the client
    // below is set up.
    server();
    bootstrapped();
    State.User u = state().user(userId);
    Account account = new Account(u.id, u.token, u.tokenSecret);
    account.setName(u.name);
    account.setScreenName(u.screenName);
    // The account is stored and made current before the client is set up with it.
    DataStore.get().addAccount(account);
    DataStore.get().setCurrentAccount(account);
    TwitterClient.get().init(account, RuntimeEnvironment.getApplication());
    return account;
  }

  /** Runs the main looper and the app's job queues until both are idle (at most timeoutMs). */
  public static void settle(long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    int quiet = 0;
    // The loop stops after five idle checks in a row, about 250 ms of quiet, or when time runs
    // out. A timeout returns without failing, unlike until().
    while (System.currentTimeMillis() < end && quiet < 5) {
      shadowOf(Looper.getMainLooper()).idle();
      boolean idle = FenixApp.getInstance().getNetworkJobManager().count() == 0
          && FenixApp.getInstance().getLoaderJobManager().count() == 0
          && shadowOf(Looper.getMainLooper()).isIdle();
      // Any busy check starts the count of quiet passes again from zero.
      quiet = idle ? quiet + 1 : 0;
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  public static void settle() {
    settle(10000);
  }

  /** Runs the main looper until the condition holds; fails the test after timeoutMs. */
  public static void until(java.util.function.BooleanSupplier condition, long timeoutMs) {
    long end = System.currentTimeMillis() + timeoutMs;
    // The condition is checked before the first idle, so a condition that already holds returns at
    // once.
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
