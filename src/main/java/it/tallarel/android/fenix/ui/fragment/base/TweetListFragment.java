/*
 * Builds a TweetAdapter tied to the host activity, which must implement TweetEventListener, and to
 * this fragment for row actions. A like asks TwitterService for the opposite state, a reply opens
 * the composer, and a long press on an entity opens its action dialog. onScroll records the top
 * tweet's id and offset, so restoreScrollPosition can hold the view still when rows are inserted
 * above. The EventBus handlers, registered by BaseListFragment, find the tweet by id, then remove
 * it, change its like state or mark it retweeted, and redraw.
 */
package it.tallarel.android.fenix.ui.fragment.base;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.adapter.BindableListAdapter;
import it.tallarel.android.fenix.adapter.TweetAdapter;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.events.EventRetweetComplete;
import it.tallarel.android.fenix.events.EventTweetDeleted;
import it.tallarel.android.fenix.events.EventTweetFavorited;
import it.tallarel.android.fenix.listener.TweetActionListener;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.service.TwitterService;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.activity.ComposeActivity;
import it.tallarel.android.fenix.ui.dialog.EntityActionDialog;

import java.util.ArrayList;

/**
 * List of tweets: row actions (like, reply, entity long-press), and rows kept in step with
 * deletes, likes and retweets.
 */
public abstract class TweetListFragment extends ItemListFragment<Tweet> implements TweetActionListener {

    /**
     * Handed to the adapter in initAdapter.
     */
    private TweetEventListener mTweetEventListener;
    // Top row and its offset, as last seen by onScroll; restoreScrollPosition returns to them.
    private long mTopItemId = -1;
    /**
     * Pixel offset of that row's top edge; it is negative when the row is partly scrolled off.
     */
    private int mTopItemDelta;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mTweetEventListener = (TweetEventListener) activity;
        } catch (ClassCastException e) {
            // The exception is thrown again with a message that names the activity, so attaching
            // to any other activity fails here.
            throw new ClassCastException(activity.toString() + " must implement TweetEventListener");
        }
    }

    @Override
    protected BindableListAdapter<Tweet> initAdapter() {
        return new TweetAdapter(getActivity(), new ArrayList<Tweet>(), mTweetEventListener, this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // firstVisibleItem counts header rows. When a header or the footer is at the top, the last
        // id and offset are kept.
        int position = firstVisibleItem - getListView().getHeaderViewsCount();
        if (getAdapter() != null && position >= 0 && position < getAdapter().getCount()) {
            View top = view.getChildAt(0);
            mTopItemId = getAdapter().getItem(position).getId();
            mTopItemDelta = top != null ? top.getTop() : 0;
        }
    }

    /**
     * After items were added above, puts the previous top row back at its previous offset.
     */
    protected void restoreScrollPosition() {
        // The row is found by id, not by index. If the top tweet was at index 0 with offset -40
        // and 15 tweets are prepended, it is now at 15 and goes back to 40 px above the top. When
        // getItemPosition gives -1, nothing moves.
        int position = getAdapter().getItemPosition(mTopItemId);
        if (getView() != null && position != -1) {
            getListView().setSelectionFromTop(position + getListView().getHeaderViewsCount(), mTopItemDelta);
        }
    }

    @Override
    public void onFavorite(Tweet tweet) {
        // The row itself changes only when an EventTweetFavorited reporting success arrives.
        TwitterService.updateFavorite(getActivity(), tweet.getId(), !tweet.isFavorited());
    }

    @Override
    public void onReply(Tweet tweet) {
        ComposeActivity.start(getActivity(), tweet);
    }

    @Override
    public void onLongClick(TweetEntity entity) {
        EntityActionDialog.show(getActivity(), entity);
    }

    public void onEventMainThread(EventTweetDeleted event) {
        // A failed event or a missing adapter also gives -1. The list is then left alone, as it is
        // when the tweet isn't in this list.
        int position = getAdapter() != null && event.success ? getAdapter().getItemPosition(event.tweetId) : -1;
        if (position != -1) {
            getAdapter().remove(getAdapter().getItem(position));
        }
    }

    public void onEventMainThread(EventTweetFavorited event) {
        int position = getAdapter() != null && event.success ? getAdapter().getItemPosition(event.tweetId) : -1;
        if (position != -1) {
            getAdapter().getItem(position).setFavorited(event.isFavorited);
            // The Tweet is changed in place, so the adapter must be told before rows rebind.
            getAdapter().notifyDataSetChanged();
        }
    }

    public void onEventMainThread(EventRetweetComplete event) {
        int position = getAdapter() != null && event.success ? getAdapter().getItemPosition(event.tweetId) : -1;
        // Only a retweet by the current account marks the row as retweeted by me.
        if (position != -1 && event.retweetAccountId == DataStore.get().getCurrentAccount().getId()) {
            getAdapter().getItem(position).setRetweetedByMe(true);
            getAdapter().notifyDataSetChanged();
        }
        // Only the list on screen tells the result, so several live lists don't repeat it.
        if (isResumed() && getUserVisibleHint()) {
            Notification.showInfo(getActivity(), event.success ? R.string.retweet_successful : R.string.cannot_retweet);
        }
    }
}
