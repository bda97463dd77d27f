/*
 * Displays a local image, lets the user turn it in quarter steps and, on save, rewrites the file
 * rotated. While editing only the ImageView turns; the bitmap itself is rotated once, when saving.
 * The chosen angle survives recreation through the saved instance state.
 */
package it.tallarel.android.fenix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.ui.activity.base.ThemedActivity;
import it.tallarel.android.fenix.util.Lumber;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Rotates a compose attachment (a local JPEG) and writes it back to the same file. On save the
 * result carries "attachment_editor_action" 0, which tells ComposeActivity that the file changed.
 */
public class AttachmentActivity extends ThemedActivity {
  private static final String TAG = Lumber.makeLogTag(AttachmentActivity.class);
  private static final String ARG_FILE_PATH = "arg_file_path";
  private static final String ARG_ROTATION = "arg_rotation";
  /**
   * Package-visible so that the calling activity can compare it with the returned action.
   */
  static final int ACTION_MODIFIED = 0;

  private String mFilePath;
  private Bitmap mBitmap;
  private int mRotation;
  private ImageView mImageView;

  public static void start(Activity context, int requestCode, String filePath) {
    Intent i = new Intent(context, AttachmentActivity.class);
    i.putExtra(ARG_FILE_PATH, filePath);
    context.startActivityForResult(i, requestCode);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_attachment);
    mFilePath = getIntent().getStringExtra(ARG_FILE_PATH);
    // An unreadable path or image gives a null bitmap, and the activity closes at once without
    // setting a result.
    mBitmap = BitmapFactory.decodeFile(mFilePath);
    if (mBitmap == null) {
      finish();
      return;
    }
    // Restored before the first setRotation so that a recreated screen shows the same angle; the
    // file itself stays unrotated until saved.
    if (savedInstanceState != null) mRotation = savedInstanceState.getInt(ARG_ROTATION);
    mImageView = (ImageView) findViewById(R.id.attachment_editor_image);
    mImageView.setImageBitmap(mBitmap);
    mImageView.setRotation(mRotation);
    findViewById(R.id.attachment_rotate).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Cycles through 0, 90, 180 and 270: 270 + 90 = 360, which wraps to 0.
        mRotation = (mRotation + 90) % 360;
        mImageView.setRotation(mRotation);
      }
    });
    findViewById(R.id.attachment_save).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        save();
      }
    });
  }

  private void save() {
    // With no rotation nothing is written and no result is set, so the caller sees a cancelled
    // result.
    if (mRotation != 0) {
      Matrix matrix = new Matrix();
      matrix.postRotate(mRotation);
      // The matrix maps the whole bitmap; at 90 or 270 degrees the width and height swap, and the
      // filter flag smooths the resampling.
      Bitmap rotated = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
      try (FileOutputStream out = new FileOutputStream(mFilePath)) {
        rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
      } catch (IOException e) {
        Lumber.LOGE(TAG, "Cannot save attachment", e);
        // A failed write closes without a result, so the caller does not treat the file as
        // changed.
        finish();
        return;
      }
      setResult(RESULT_OK, new Intent().putExtra("attachment_editor_action", ACTION_MODIFIED));
    }
    finish();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(ARG_ROTATION, mRotation);
  }
}
