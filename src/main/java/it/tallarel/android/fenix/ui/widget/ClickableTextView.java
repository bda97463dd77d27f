/*
 * Handles touches on clickable spans itself instead of leaving them to a movement method. On
 * ACTION_DOWN it finds the span under the finger and selects that span's range, and onDraw paints
 * the selection as a translucent rounded highlight in the primary color. On ACTION_UP it calls the
 * span's onClick, unless a long press in between already passed the span's entity to the
 * long-click listener. mCurrentPressedSpan and mDiscardSpanClick are shared between the touch path
 * and performLongClick, and setText resets both because new text holds different spans.
 */
package it.tallarel.android.fenix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import it.tallarel.android.fenix.data.Prefs;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.ui.EntitySpan;

public class ClickableTextView extends TextView {

    public interface OnEntityLongClickListener {

         void onEntityLongClick(TweetEntity entity, View originView);
    }

    /**
     * Set on ACTION_DOWN over a span and cleared when the finger leaves it, lifts or the gesture
     * ends. performLongClick reads it to know which span is being held.
     */
    private ClickableSpan mCurrentPressedSpan = null;
    /**
     * Set when a long press has used the span, so the ACTION_UP that ends that same gesture does
     * not also click it. The next ACTION_UP clears it.
     */
    private boolean mDiscardSpanClick = false;
    private Paint mHighlightPaint;
    private OnEntityLongClickListener mOnEntityLongClickListener;

    public void setOnEntityLongClickListener(OnEntityLongClickListener onEntityLongClickListener) {
        mOnEntityLongClickListener = onEntityLongClickListener;
        // Turning long clicks on lets the base view's long-press timing run, which is what ends up
        // calling performLongClick.
        setLongClickable(true);
    }

    public ClickableTextView(Context context) {
        super(context);
        init();
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mHighlightPaint = new Paint();
        mHighlightPaint.setColor(Prefs.get(getContext()).getCurrentPrimaryColor());
        // An alpha of 50 out of 255 keeps the primary color at about a fifth of full strength, so
        // the text stays readable under it. The CornerPathEffect rounds the corners of the
        // highlight path with a radius of 10 px.
        mHighlightPaint.setAlpha(50);
        mHighlightPaint.setStyle(Paint.Style.FILL);
        mHighlightPaint.setPathEffect(new CornerPathEffect(10));
        mCurrentPressedSpan = null;
    }

    @Override
    public boolean performLongClick() {
        boolean performed;
        // Only an EntitySpan carries a TweetEntity. Any other span, or no listener, falls back to
        // the normal view long click.
        if (mCurrentPressedSpan!=null && mCurrentPressedSpan instanceof EntitySpan && (mOnEntityLongClickListener!=null) ) {
            TweetEntity entity = ((EntitySpan)mCurrentPressedSpan).getEntity();
            mOnEntityLongClickListener.onEntityLongClick(entity,this);
            mDiscardSpanClick = true;
            mCurrentPressedSpan = null;
            performed = true;
        } else {
            performed = super.performLongClick();
        }
        return performed;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        mCurrentPressedSpan = null;
        mDiscardSpanClick = false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still runs so the base class keeps its long-press timing and focus handling. Its
        // return value is dropped, and the result comes only from the span test.
        super.onTouchEvent(event);
        return handleTouch(event);
    }

    private boolean handleTouch(MotionEvent event) {
        boolean handled = false;

        if (getText() instanceof  Spannable) {
            Spannable buffer = (Spannable)getText();
            int action = event.getAction();

            // Cancel and any other action end the press: the highlight and the remembered span are
            // both dropped.
            if (action!=MotionEvent.ACTION_UP && action!=MotionEvent.ACTION_DOWN && action!=MotionEvent.ACTION_MOVE) {
                Selection.removeSelection(buffer);
                mCurrentPressedSpan = null;
            } else {
                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll. For example, a touch at x 120 with 16 px total left padding and no
                // scroll gives layout x 104.
                int x = (int)event.getX();
                int y = (int)event.getY();
                ClickableSpan[] link = null;
                x-=getTotalPaddingLeft();
                y-=getTotalPaddingTop();
                x+=getScrollX();
                y+=getScrollY();
                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line,x);
                // getOffsetForHorizontal snaps to the nearest character even past the end of the
                // text, so this bound stops a tap in the blank space right of a short line from
                // hitting a span that ends that line.
                if (x <= layout.getLineRight(line) && x >= layout.getLineLeft(line)){
                    link = buffer.getSpans(off, off, ClickableSpan.class);
                }

                if (link != null && link.length != 0) {
                    // When spans overlap, only the first one returned is used.
                    if (action == MotionEvent.ACTION_UP) {
                        if (!mDiscardSpanClick)
                            link[0].onClick(this);
                        mDiscardSpanClick = false;
                        mCurrentPressedSpan = null;
                        Selection.removeSelection(buffer);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        mCurrentPressedSpan = link[0];
                        Selection.setSelection(buffer,buffer.getSpanStart(link[0]),buffer.getSpanEnd(link[0]));
                    }

                    handled = true;
                } else {
                    Selection.removeSelection(buffer);
                    mCurrentPressedSpan = null;
                    // A release off any span also ends a long press.
                    if (action == MotionEvent.ACTION_UP) mDiscardSpanClick = false;
                }
            }
        }

        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the range selected on ACTION_DOWN is painted. Removing the selection on release or
        // cancel is what clears the highlight.
        final int selStart = getSelectionStart();
        final int selEnd = getSelectionEnd();
        Path path = new Path();
        getLayout().getSelectionPath(selStart,selEnd,path);
        canvas.drawPath(path,mHighlightPaint);

    }
}
