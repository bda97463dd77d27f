/*
 * Runs the app once without a device and records the screen it ends on. start resolves the
 * launcher activity, then repeatedly builds the activity, lets work settle and follows the next
 * started intent, for at most 10 hops. It then draws the last activity's decor view into a bitmap
 * and overlays any showing dialog and the latest toast. Finally it saves the PNG and prints the
 * visible texts.
 */
package it.tallarel.android.fenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.tallarel.android.fenix.testing.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README: mvn test -Pstart), not a test: launches the manifest's launcher
 * activity under Robolectric with the stand-in server running, follows each activity it starts,
 * then writes target/screen.png and prints the screen's activity and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test public void start() throws Exception {
    // Started before any activity, since the launched screens fetch their data from it.
    StandIn.server();
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(launch, 0);
    // found.get(0) takes the first launcher activity, and setClassName makes the intent explicit
    // so its component names a class to build.
    Intent intent = launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
    Activity activity = null;
    // The cap of 10 hops stops a chain of activities that keep starting one another from running
    // forever.
    for (int step = 0; intent != null && step < 10; step++) {
      System.out.println("START: " + intent);
      @SuppressWarnings("unchecked") Class<? extends Activity> cls =
          (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      // setup() drives create, start, resume and visible, so the window is laid out with a real
      // size before it is drawn.
      activity = Robolectric.buildActivity(cls, intent).setup().get();
      settle();
      // Starts made through the application context and through the activity are recorded in
      // different shadows, so both are checked. A null from both ends the loop.
      intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (intent == null) intent = shadowOf(activity).getNextStartedActivity();
    }
    View root = activity.getWindow().getDecorView();
    // Uses the decor view's laid-out size, which setup() produced.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    StringBuilder texts = new StringBuilder();
    texts(root, texts);
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      View d = dialog.getWindow().getDecorView();
      // The dialog is drawn at 90% of the screen width: a 1080 px screen gives 972 px, shifted
      // right by (1080 - 972) / 2 = 54 px.
      int w = root.getWidth() * 9 / 10;
      // The dialog's window is not part of the activity's decor view, so it is measured and laid
      // out here by hand: exact width, and height up to the screen's.
      d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
      d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
      canvas.save();
      // Centres the dialog vertically as well, using its measured height.
      canvas.translate((root.getWidth() - w) / 2f, (root.getHeight() - d.getMeasuredHeight()) / 2f);
      d.draw(canvas);
      canvas.restore();
      texts.append("[dialog]\n");
      texts(d, texts);
    }
    String toast = ShadowToast.getTextOfLatestToast();
    if (toast != null) {
      // A toast is drawn by the system, not the activity: show it as a bar at the bottom
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // 14 times the density gives 14dp text.
      paint.setTextSize(14 * activity.getResources().getDisplayMetrics().density);
      // The bar is the text width plus 16 px on each side and 2.5 text heights tall. Its top sits
      // two bar heights above the bottom edge, so for h = 105 the top is 210 px from the bottom.
      float w = paint.measureText(toast) + 32, h = paint.getTextSize() * 2.5f;
      float left = (root.getWidth() - w) / 2, top = root.getHeight() - 2 * h;
      paint.setColor(0xE0333333);
      canvas.drawRoundRect(new RectF(left, top, left + w, top + h), h / 2, h / 2, paint);
      paint.setColor(Color.WHITE);
      // Setting the baseline a third of the text size below the bar's middle makes the glyphs look
      // vertically centred.
      canvas.drawText(toast, left + 16, top + h / 2 + paint.getTextSize() / 3, paint);
      texts.append("[toast]\n  ").append(toast).append('\n');
    }
    File png = new File("target/screen.png");
    // try-with-resources closes the file even when compress throws. The target directory must
    // already exist, as it does in a Maven build.
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("SCREEN: " + activity.getClass().getName() + "  (" + png.getAbsolutePath() + ")");
    System.out.print(texts);
  }

  /** Lets the main looper and the app's background threads run for a while. */
  private static void settle() throws InterruptedException {
    for (int i = 0; i < 30; i++) {
      // idle runs the tasks queued on the main looper, and the sleep gives background threads time
      // to post results for the next round. 30 rounds take about 3 seconds.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(100);
    }
  }

  private static void texts(View v, StringBuilder out) {
    // A view that is not VISIBLE skips its whole subtree, so texts inside hidden containers are
    // not printed.
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      out.append("  ").append(((TextView) v).getText()).append('\n');
    }
    if (v instanceof ViewGroup) {
      // Depth-first, so texts print in view-tree order.
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
  }
}
