package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.LoadingAdapter;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.testing.StandIn;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: reading, clicking and waiting as a person does. */
public final class Screen {
  /** The visible texts under v, one a line. */
  static String text(View v) {
    StringBuilder b = new StringBuilder();
    texts(v, b);
    return b.toString();
  }

  private static void texts(View v, StringBuilder b) {
    // A hidden or gone view hides its whole subtree, just as on screen.
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
  }

  static String text(Activity a) {
    return text(a.getWindow().getDecorView());
  }

  /** Every row of the list as it would draw when scrolled to, one text block each. */
  static String rows(ListView l) {
    StringBuilder b = new StringBuilder();
    ListAdapter ad = l.getAdapter();
    // getAdapter() is the wrapper, which counts headers and footers. With 1 header, 3 items and 1
    // footer the count is 5, and i runs over 1 to 3.
    for (int i = l.getHeaderViewsCount(); ad != null && i < ad.getCount() - l.getFooterViewsCount(); i++) {
      // A null convertView makes a new row each time, so rows never scrolled into view are read
      // too.
      b.append(text(ad.getView(i, null, l))).append("--\n");
    }
    return b.toString();
  }

  /** Whether the list shows its loading row in place of its items. */
  static boolean loading(ListView l) {
    // The cast assumes the list has a header or footer, so that getAdapter() returns a
    // HeaderViewListAdapter.
    return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter() instanceof LoadingAdapter;
  }

  /** Runs the main looper with its clock moving, as frames pass on a device, until c holds. */
  static void until(BooleanSupplier c) {
    // The limit is 10 seconds of wall time. Each round moves the looper clock 20 ms, then sleeps
    // 20 ms so background threads can run.
    long end = System.currentTimeMillis() + 10000;
    while (!c.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Lets frames pass until the app's job queues and the main looper are idle. */
  static void settle() {
    int[] quiet = {0};
    until(() -> (FenixApp.getInstance().getNetworkJobManager().count() == 0
        && FenixApp.getInstance().getLoaderJobManager().count() == 0
        && shadowOf(Looper.getMainLooper()).isIdle() ? ++quiet[0] : (quiet[0] = 0)) > 5);
  }

  /** Starts the screen as the system does and lets its first frames pass. */
  static <T extends Activity> T open(Class<T> c, Intent i) throws Exception {
    StandIn.server();
    T a = Robolectric.buildActivity(c, i).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    return a;
  }

  static void waitFor(Activity a, String s) {
    waitText(() -> text(a), s);
  }

  static void waitRows(ListView l, String s) {
    waitText(() -> rows(l), s);
  }

  private static void waitText(Supplier<String> t, String s) {
    try {
      until(() -> t.get().contains(s));
    } catch (AssertionError e) {
      // On timeout the message carries the text as it stood, to show what appeared instead.
      throw new AssertionError("no " + s + " in\n" + t.get());
    }
  }

  /** The first visible view under root whose text contains s. */
  static View find(View root, String s) {
    if (root.getVisibility() != View.VISIBLE) return null;
    if (root instanceof TextView && ((TextView) root).getText().toString().contains(s)) return root;
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View f = find(((ViewGroup) root).getChildAt(i), s);
        if (f != null) return f;
      }
    }
    return null;
  }

  static void click(View root, String s) {
    View v = find(root, s);
    assertNotNull("nothing shows " + s, v);
    assertTrue(v.performClick());
    settle();
  }

  static void click(Activity a, String s) {
    click(a.getWindow().getDecorView(), s);
  }

  /** The action bar's own menu item, as the overflow shows it. */
  static MenuItem item(Activity a, int id) {
    // Pending work runs first, so the menu reflects the loaded screen.
    settle();
    return ((Toolbar) a.findViewById(R.id.main_toolbar)).getMenu().findItem(id);
  }

  /** Picks a menu entry that the person can see and use. */
  public static void menu(Activity a, int id) {
    MenuItem it = item(a, id);
    // A hidden or disabled entry fails the test, since a person couldn't pick it.
    assertTrue(it + " not usable", it.isVisible() && it.isEnabled());
    ((Toolbar) a.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(id, 0);
    settle();
  }

  /** The latest toast, once one with that text shows. */
  static void toast(String s) {
    until(() -> s.equals(ShadowToast.getTextOfLatestToast()));
  }

  /** Whether the stand-in got a request at path from the caller, with key=value if key is given. */
  static boolean hit(String path, long caller, String key, String value) {
    for (State.Hit h : StandIn.state().requests(path)) {
      // A null key accepts any parameters. When a key is given, value must not be null.
      if (h.callerId == caller && (key == null || value.equals(h.params.get(key)))) return true;
    }
    return false;
  }

  /** What the screen started last: an activity of class c, unless c is null. */
  static Intent started(Activity from, Class<?> c) {
    Intent i = shadowOf(from).getNextStartedActivity();
    assertNotNull("nothing started", i);
    if (c != null) assertEquals(c.getName(), i.getComponent().getClassName());
    return i;
  }

  /** Runs, as the system would, each IntentService the app started, until none is left. */
  public static List<String> runServices() throws Exception {
    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
    // onHandleIntent is protected, so it is called by reflection. It then runs on this thread, and
    // the call returns when the work is done.
    handle.setAccessible(true);
    List<String> ran = new ArrayList<>();
    // The loop stops after three rounds in a row with nothing new started. A service that starts
    // another resets the count. Other services are listed but not run.
    for (int quiet = 0; quiet < 3; ) {
      StandIn.settle();
      Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
      if (i == null) {
        quiet++;
        continue;
      }
      quiet = 0;
      Class<?> c = Class.forName(i.getComponent().getClassName());
      ran.add(c.getSimpleName() + " " + i.getAction());
      if (IntentService.class.isAssignableFrom(c)) {
        @SuppressWarnings("unchecked") Class<? extends IntentService> sc = (Class<? extends IntentService>) c;
        handle.invoke(Robolectric.buildService(sc, i).create().get(), i);
      }
    }
    idle();
    return ran;
  }

  /** Lets the main looper run for a second (animations, posted work). */
  public static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** The activity the app asked to start, created and shown. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T startNext(Class<T> expected) {
    Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(expected.getName(), i.getComponent().getClassName());
    T a = Robolectric.buildActivity(expected, i).setup().get();
    idle();
    return a;
  }

  public static boolean shows(View v, String text) {
    if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
    }
    return false;
  }

  /** The row at p: the one shown, else one made for the purpose. */
  private static View row(ListView list, int p) {
    int shown = p - list.getFirstVisiblePosition();
    // A row in view is the one on screen. Others are built fresh. With the first visible position
    // at 4, p = 6 is child 2.
    return shown >= 0 && shown < list.getChildCount() ? list.getChildAt(shown) : list.getAdapter().getView(p, null, list);
  }

  public static boolean hasRow(ListView list, String text) {
    // Positions run over the full adapter, headers included.
    for (int p = 0; p < list.getAdapter().getCount(); p++) if (shows(row(list, p), text)) return true;
    return false;
  }

  public static void tapRow(ListView list, String text) {
    for (int p = 0; p < list.getAdapter().getCount(); p++) {
      if (shows(row(list, p), text)) {
        list.performItemClick(row(list, p), p, list.getAdapter().getItemId(p));
        idle();
        return;
      }
    }
    throw new AssertionError("no row " + text);
  }

  /** Opens the drawer, which reads it again. */
  public static ListView drawer(Activity a) {
    DrawerLayout layout = (DrawerLayout) a.findViewById(R.id.drawer_layout);
    layout.openDrawer(GravityCompat.START);
    // The slide advances on each drawn frame (computeScroll), which nothing draws here.
    for (int i = 0; i < 100 && !layout.isDrawerOpen(GravityCompat.START); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      layout.computeScroll();
    }
    assertTrue(layout.isDrawerOpen(GravityCompat.START));
    idle();
    return (ListView) a.findViewById(R.id.drawer_list);
  }

  public static void tap(Activity a, int id) {
    a.findViewById(id).performClick();
    idle();
  }

  public static AlertDialog dialog() {
    Dialog d = ShadowDialog.getLatestDialog();
    // A dismissed dialog fails here even if it was the latest one.
    assertTrue(d.isShowing());
    return (AlertDialog) d;
  }

  public static void press(AlertDialog d, int button) {
    d.getButton(button).performClick();
    idle();
  }

  /** Draws the window to a PNG file (needs native graphics). */
  static void png(Activity a, String file) throws Exception {
    // The path must have a parent directory, or getParentFile() returns null.
    new java.io.File(file).getParentFile().mkdirs();
    View root = a.getWindow().getDecorView();
    // The window must already be laid out. A zero width or height makes createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
