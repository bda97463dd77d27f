package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.FenixApp;
import it.tallarel.android.fenix.testing.StandIn;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests of this package share: reading, clicking and waiting as a person does. */
final class Screen {
  /** The visible texts under v, one a line. */
  static String text(View v) {
    StringBuilder b = new StringBuilder();
    texts(v, b);
    return b.toString();
  }

  private static void texts(View v, StringBuilder b) {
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
    for (int i = l.getHeaderViewsCount(); ad != null && i < ad.getCount() - l.getFooterViewsCount(); i++) {
      b.append(text(ad.getView(i, null, l))).append("--\n");
    }
    return b.toString();
  }

  /** Runs the main looper with its clock moving, as frames pass on a device, until c holds. */
  static void until(BooleanSupplier c) {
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
    settle();
    return ((Toolbar) a.findViewById(R.id.main_toolbar)).getMenu().findItem(id);
  }

  /** Picks a menu entry that the person can see and use. */
  static void menu(Activity a, int id) {
    MenuItem it = item(a, id);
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
  static void runServices() throws Exception {
    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
    handle.setAccessible(true);
    for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
      Class<?> c = Class.forName(i.getComponent().getClassName());
      if (IntentService.class.isAssignableFrom(c)) {
        @SuppressWarnings("unchecked") Class<? extends IntentService> s = (Class<? extends IntentService>) c;
        handle.invoke(Robolectric.buildService(s, i).create().get(), i);
      }
      settle();
    }
  }

  /** Draws the window to a PNG file (needs native graphics). */
  static void png(Activity a, String file) throws Exception {
    new java.io.File(file).getParentFile().mkdirs();
    View root = a.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
