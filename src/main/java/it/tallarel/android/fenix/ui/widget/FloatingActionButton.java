/*
 * Draws a round floating button as layered oval shapes over a themed shadow. It is always measured
 * as fab_size plus the shadow size on each side, and its icon is tinted with the foreground color.
 * As a list scroll listener, it estimates how far the list has scrolled, slides off by its own
 * height plus bottom margin when the list moves one way, and slides back when it moves the other
 * way. inverseScroll swaps the two directions, and reaching the first item always shows it. Every
 * movement goes through ScrollSettleHandler, which keeps only the latest target and delay and
 * animates translationY when its message arrives. That handler uses the looper of the thread that
 * built the view.
 */
package it.tallarel.android.fenix.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageButton;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.ui.fragment.base.BaseListFragment;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.Util;

public class FloatingActionButton extends ImageButton implements BaseListFragment.OnScrollListener{
    private static final String TAG = Lumber.makeLogTag(FloatingActionButton.class);

    /**
     * Milliseconds to wait after scrolling goes idle before the button slides back into view.
     */
    private static final int FORCE_SHOW_DELAY = 4000;

    private int mColor;
    private int mColorPressed;
    /**
     * -1 means no position has been recorded yet. The first scroll event away from the top only
     * stores a value.
     */
    private long mLastScrollPosition;
    private int mShadowDrawableRes;
    private boolean mVisible = true;

    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private final ScrollSettleHandler mScrollSettleHandler = new ScrollSettleHandler();
    /**
     * When true, moving the list the other way is what hides the button.
     */
    private boolean inverseScroll = false;
    private int mImagePreviewSize;


    public FloatingActionButton(Context context) {
        super(context);
        init(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // Used in onScroll as half of the height guessed for each list item.
        mImagePreviewSize = context.getResources().getDimensionPixelSize(R.dimen.image_preview_height);
        mVisible = true;
        mLastScrollPosition = -1;
        mColor = getResources().getColor(Util.getThemeResourceId(context, R.attr.secondaryBackground));
        mColorPressed = getResources().getColor(Util.getThemeResourceId(context, R.attr.fabPressedColor));
        mShadowDrawableRes = Util.getThemeResourceId(context, R.attr.fabShadow);
        setupIconFilter();
        updateBackground();
    }

    private void setupIconFilter() {
        // A button built from code, or from a layout without a source image, has no icon yet.
        if (getDrawable() == null) return;
        // mutate keeps the color filter from reaching other users of the same drawable.
        Drawable drawable = getDrawable().mutate();
        int color = Prefs.get(getContext()).getCurrentForegroundColor();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        setImageDrawable(drawable);
    }

    public void setColor(int color) {
        mColor = color;
        updateBackground();
    }

    public void setPressedColor(int color) {
        mColorPressed = color;
        updateBackground();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setupIconFilter();
    }

    private void updateBackground() {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, and the empty state set matches
        // everything, so the pressed entry must come first.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createPressedDrawable());
        drawable.addState(new int[]{}, createDrawable(mColor));
        setBackgroundDrawable(drawable);
    }

    private Drawable createPressedDrawable() {
        OvalShape ovalShape = new OvalShape();
        ShapeDrawable shapeDrawable = new ShapeDrawable(ovalShape);
        shapeDrawable.getPaint().setColor(mColorPressed);
        OvalShape ovalShapePressed = new OvalShape();
        ShapeDrawable shapeDrawablePressed = new ShapeDrawable(ovalShapePressed);
        // A black overlay at alpha 80 of 255 darkens the pressed color.
        shapeDrawablePressed.getPaint().setColor(Color.argb(80, 0, 0, 0));
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                getResources().getDrawable(mShadowDrawableRes),
                shapeDrawable,
                shapeDrawablePressed});
        int shadowSize = getResources().getDimensionPixelSize(R.dimen.fab_shadow_size);
        // Layer 0, the shadow, keeps the full bounds. The colored ovals are inset by shadowSize on
        // every side, so the shadow shows around them.
        layerDrawable.setLayerInset(1, shadowSize, shadowSize, shadowSize, shadowSize);
        layerDrawable.setLayerInset(2, shadowSize, shadowSize, shadowSize, shadowSize);
        return layerDrawable;
    }


    private Drawable createDrawable(int color) {
        OvalShape ovalShape = new OvalShape();
        ShapeDrawable shapeDrawable = new ShapeDrawable(ovalShape);
        shapeDrawable.getPaint().setColor(color);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                getResources().getDrawable(mShadowDrawableRes),
                shapeDrawable});
        int shadowSize = getResources().getDimensionPixelSize(R.dimen.fab_shadow_size);
        layerDrawable.setLayerInset(1, shadowSize, shadowSize, shadowSize, shadowSize);
        return layerDrawable;
    }


    public void reset() {
        mLastScrollPosition = -1;
        mVisible = true;
        // Uses no delay and replaces any pending delayed show from onScrollIdle.
        mScrollSettleHandler.onScroll(0); // Simulate scrolling to the top
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = getResources().getDimensionPixelSize(R.dimen.fab_size);
        int shadowSize = getResources().getDimensionPixelSize(R.dimen.fab_shadow_size);
        // The given measure specs are ignored. For example, a fab_size of 56 px and a shadow of 4
        // px give a 64 by 64 button.
        size += shadowSize * 2;
        setMeasuredDimension(size, size);

    }

    @Override
    public void onScrollIdle() {
        // Brings the button back after the delay. A later scroll call with a different target or
        // delay cancels this.
        mScrollSettleHandler.onScroll(0,FORCE_SHOW_DELAY);
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem) {
        View topChild = listView.getChildAt(0);
        int firstVisiblePosition = listView.getFirstVisiblePosition();

        long currentScrollPosition = 0;

        // Guesses the offset by treating each item as twice the preview height. For example, a
        // preview of 100, a first visible item of 3 and a top child at -40 give 600 + 40 = 640.
        // With no children the offset stays 0.
        if (topChild!=null)
            currentScrollPosition = (mImagePreviewSize * firstVisiblePosition *2 ) - topChild.getTop();

        if (currentScrollPosition == mLastScrollPosition) {
            // No change
            return;
        }

        // Check if user is at the top of the list. If so, show the button
        if (firstVisiblePosition == 0) {
            mLastScrollPosition = currentScrollPosition;
            mVisible = true;
            mScrollSettleHandler.onScroll(0);
            return;
        } else if (mLastScrollPosition < 0){
            // No previous position yet: only record the current one
            mLastScrollPosition = currentScrollPosition;
            return;
        }

        if (!inverseScroll) {
            if (currentScrollPosition < mLastScrollPosition && mVisible) {
                // Went up
                mVisible = false;
                // Slides the button down by its height plus its bottom margin.
                mScrollSettleHandler.onScroll(getHeight()+getMarginBottom());
            } else if (currentScrollPosition > mLastScrollPosition && !mVisible) {
                // went down
                mVisible = true;
                mScrollSettleHandler.onScroll(0);
            }
        } else {
            if (currentScrollPosition < mLastScrollPosition && !mVisible) {
                // Went up
                mVisible = true;
                mScrollSettleHandler.onScroll(0);
            } else if (currentScrollPosition > mLastScrollPosition && mVisible) {
                // went down
                mVisible = false;
                mScrollSettleHandler.onScroll(getHeight()+getMarginBottom());
            }
        }

        // Stored on every call that gets this far, so the next call compares against the latest
        // position, even when the button did not move.
        mLastScrollPosition = currentScrollPosition;
    }


    private int getMarginBottom() {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Only MarginLayoutParams carry a bottom margin. Any other params count as 0.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }


    /**
     * Moves the button to its settled position, optionally after a delay
     */
    private class ScrollSettleHandler extends Handler {
        /**
         * Length of each slide animation, in milliseconds.
         */
        private static final int TRANSLATE_DURATION_MILLIS = 200;

        /**
         * The target translationY that handleMessage animates to. 0 means fully shown.
         */
        private int mSettledScrollY;
        private int mScrollDelay;

        /**
         * Simulate a scroll to this amount
         */
        public void onScroll(int scrollY) {

            onScroll(scrollY,0);
        }

        public void onScroll(int scrollY, int delay) {
            // Only do something if there is a change
            if (mSettledScrollY != scrollY || mScrollDelay != delay) {
                mSettledScrollY = scrollY;
                mScrollDelay = delay;
                // Clear all of our messages and post a new one
                removeMessages(0);
                sendEmptyMessageDelayed(0, delay);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Show the fab if it's at the top
            mVisible = (mSettledScrollY == 0);

            // animate belongs to the enclosing button, so this moves the button itself.
            animate()
                    .setInterpolator(mInterpolator)
                    .setDuration(TRANSLATE_DURATION_MILLIS)
                    .translationY(mSettledScrollY);
        }
    }


    public void setInverseScroll(boolean inverseScroll) {
        this.inverseScroll = inverseScroll;
    }
}
