/*
 * Extends the PhotoView attacher to report a fast vertical fling to a listener, but only while the
 * image is at scale 1. It also keeps the long-click callback from firing during a gesture that
 * contains a double tap. The double-tap handler sets a flag, the wrapped long-click listener
 * checks it, and the flag is cleared when the gesture ends on ACTION_UP or ACTION_CANCEL.
 */
package it.tallarel.android.fenix.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import it.tallarel.android.fenix.util.Lumber;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CustomPhotoAttacher extends PhotoViewAttacher {

    /**
     * A threshold on vertical fling velocity that applies in both directions. For example,
     * velocityY -2000 or 1600 reaches the listener, while 1200 does not.
     */
    private static final int MIN_CLOSE_VELOCITY = 1500;

    public interface OnFlingListener {

        void onFling(float startX, float startY, float velocityX, float velocityY);
    }

    private OnFlingListener mOnFlingListener;

    private boolean mPreventLongPress = false;
    private View.OnLongClickListener mOriginalOnLongClickListener;

    public CustomPhotoAttacher(ImageView imageView,OnFlingListener onFlingListener) {
        super(imageView);
        mOnFlingListener = onFlingListener;

        // Records whether the double tap was handled, so a long-press timeout that follows in the
        // same gesture is ignored.
        setOnDoubleTapListener(new DefaultOnDoubleTapListener(this){
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                boolean wasDoubleTapped = super.onDoubleTap(e);
                mPreventLongPress = wasDoubleTapped;
                return wasDoubleTapped;
            }
        });

    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        Lumber.LOGD("fenix","ON FLING = "+velocityX+", "+velocityY);

        // A scale of exactly 1 means the image is not zoomed, so a fling here is not needed for
        // panning.
        if (mOnFlingListener!=null && getScale()==1) {
            if (velocityY>MIN_CLOSE_VELOCITY || velocityY< (-1*MIN_CLOSE_VELOCITY) )
                mOnFlingListener.onFling(startX, startY, velocityX, velocityY);
        }

        // The base fling still runs whether or not the listener was told.
        super.onFling(startX, startY, velocityX, velocityY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The end of each gesture clears the double-tap flag, so later long presses work
                // again.
                mPreventLongPress = false;
                break;
            default:
                break;

        }
        return super.onTouch(v, ev);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mOriginalOnLongClickListener = listener;
        super.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The caller's listener runs only when no double tap happened in this gesture. The
                // wrapper always reports the long click as not consumed.
                if (!mPreventLongPress)
                    mOriginalOnLongClickListener.onLongClick(v);
                return false;
            }
        });
    }
}
