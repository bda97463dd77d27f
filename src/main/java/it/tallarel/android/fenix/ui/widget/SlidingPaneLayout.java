package it.tallarel.android.fenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support SlidingPaneLayout as inflated by activity_tweet: a transparent spacer pane under the
 * sliding pane that holds the tweet, so sliding the tweet away reveals the screen below.
 */
public class SlidingPaneLayout extends android.support.v4.widget.SlidingPaneLayout {

  public SlidingPaneLayout(Context context) {
    super(context);
  }

  /**
   * The two-argument constructor is the one layout inflation calls; the other two keep the support
   * class's full set.
   */
  public SlidingPaneLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
