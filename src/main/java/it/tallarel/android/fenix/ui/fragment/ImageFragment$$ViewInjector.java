/*
 * Binds the image view, progress bar and video overlay from the given source into the fragment's
 * fields by id, and nulls them again in reset. Inject needs the inflated layout, since each view
 * is looked up as required.
 */
package it.tallarel.android.fenix.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import it.tallarel.android.fenix.R;

public class ImageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final it.tallarel.android.fenix.ui.fragment.ImageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageview, "field 'mImageView'");
    target.mImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    // The progress bar and overlay are held as plain View fields, so only the image view needs a
    // cast.
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.media_preview_video_overlay, "field 'mVideoOverlay'");
    target.mVideoOverlay = view;
  }

  public static void reset(it.tallarel.android.fenix.ui.fragment.ImageFragment target) {
    target.mImageView = null;
    target.mProgressBar = null;
    target.mVideoOverlay = null;
  }
}
