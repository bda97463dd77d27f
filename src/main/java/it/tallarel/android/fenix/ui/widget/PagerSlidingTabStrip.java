/*
 * A horizontally scrolling strip of equal-width text tabs. Tabs are declared with newTabSpec and
 * addTab, and their views exist only after notifyDataSetChanged rebuilds one view per TabSpec, in
 * the order added. Selection goes by tab id: setCurrentTab finds the tab, restyles the labels,
 * centres the tab, moves a bound ViewPager and informs the listener. Page swipes come back through
 * onPageSelected into setCurrentTab. mCurrentPosition is the state shared by the tab views, the
 * pager and the indicator drawn in onDraw.
 */
package it.tallarel.android.fenix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.tallarel.android.fenix.data.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, each with a label and an optional value line (e.g. a count), and an indicator
 * under the current one. Tabs have ids of their own, independent of their positions; with a bound
 * ViewPager, page index = tab position.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabChangeListener {
        void onTabChanged(int tabId);
    }

    /**
     * Only newTabSpec can create one, because the constructor is private. The setters return the
     * spec for chaining, and a change shows only after notifyDataSetChanged or updateTabValue.
     */
    public class TabSpec {
        /**
         * setCurrentTab selects the first tab whose id matches.
         */
        private final int mId;
        private String mLabel;
        private String mValue;

        private TabSpec(int id) {
            mId = id;
        }

        public TabSpec setLabel(String label) {
            mLabel = label;
            return this;
        }

        public TabSpec setValue(String value) {
            mValue = value;
            return this;
        }
    }

    private final LinearLayout mTabsContainer;
    private final List<TabSpec> mTabs = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private OnTabChangeListener mOnTabChangeListener;
    private ViewPager mViewPager;
    /**
     * Index into mTabs and into the container's children. It starts at 0, so the first tab is
     * current until another is chosen.
     */
    private int mCurrentPosition;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to the strip's width so the weighted tabs share
        // it. setWillNotDraw(false) lets onDraw run and draw the indicator.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 3 dp in pixels, e.g. 6 px at density 2.0.
        mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        mIndicatorPaint.setColor(Prefs.get(context).getCurrentPrimaryColor());
    }

    public TabSpec newTabSpec(int tabId) {
        return new TabSpec(tabId);
    }

    public void addTab(TabSpec tab) {
        mTabs.add(tab);
    }

    /**
     * Builds the tab views for the added tabs.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // 12 dp of side padding, e.g. 36 px at density 3.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (final TabSpec tab : mTabs) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, 0, padding, 0);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(tab.mId);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the container.
            mTabsContainer.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            // updateTabView reads the child at this index, so the view must be added first.
            updateTabView(mTabs.indexOf(tab));
        }
    }

    private void updateTabView(int position) {
        TabSpec tab = mTabs.get(position);
        TextView view = (TextView) mTabsContainer.getChildAt(position);
        if (view != null) {
            // When a value is set it sits on the first line and the label under it, e.g. "5" above
            // "Home".
            view.setText(tab.mValue != null ? tab.mValue + "\n" + tab.mLabel : tab.mLabel);
            // The current tab is fully opaque and the others are dimmed to 60%.
            view.setAlpha(position == mCurrentPosition ? 1f : 0.6f);
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        mOnTabChangeListener = listener;
    }

    /**
     * Selects the tab and always tells the listener, even when the tab is already current.
     */
    public void setCurrentTab(int tabId) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).mId == tabId) {
                selectPosition(i);
                // The pager is checked first, so a call that came from onPageSelected doesn't set
                // the same page again.
                if (mViewPager != null && mViewPager.getCurrentItem() != i) {
                    mViewPager.setCurrentItem(i);
                }
                if (mOnTabChangeListener != null) {
                    mOnTabChangeListener.onTabChanged(tabId);
                }
                return;
            }
        }
    }

    private void selectPosition(int position) {
        mCurrentPosition = position;
        for (int i = 0; i < mTabs.size(); i++) {
            updateTabView(i);
        }
        // The scroll centres the tab in the strip: a 200 px tab at left 600 in a 1000 px strip
        // scrolls to 600 - 400 = 200. It is posted, so the offsets are read when the Runnable
        // runs, not now.
        final View view = mTabsContainer.getChildAt(position);
        if (view != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(view.getLeft() - (getWidth() - view.getWidth()) / 2, 0);
                }
            });
        }
        // The redraw makes onDraw move the indicator under the new tab.
        invalidate();
    }

    public void bindViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Moves the pager, without animation, to the tab that is already selected.
        if (viewPager.getCurrentItem() != mCurrentPosition) {
            viewPager.setCurrentItem(mCurrentPosition, false);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skips the page that is already current, e.g. after setCurrentTab moved the
                // pager, and any page past the last tab.
                if (position != mCurrentPosition && position < mTabs.size()) {
                    setCurrentTab(mTabs.get(position).mId);
                }
            }
        });
    }

    /**
     * Every tab with a matching id gets the new value line, and null takes it away. Only the text
     * changes.
     */
    public void updateTabValue(int tabId, String displayValue, int rawValue) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).mId == tabId) {
                mTabs.get(i).mValue = displayValue;
                updateTabView(i);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab != null) {
            // The bar is mIndicatorHeight tall along the bottom edge and spans the tab from its
            // left edge to its right, so it scrolls with the tabs.
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
