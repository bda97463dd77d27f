/*
 * Base for screens that list timeline items and may show a second pane to the right of the main
 * one. Selected items are routed by type. When the layout has a secondary container, tweets and
 * direct messages load as fragments there, and the pane slides in the first time; without it, each
 * opens its own activity. Pane layout and main-fragment sizing are kept in step: sliding the pane
 * in shrinks the main fragment, sliding it out expands it, and a pane width of 0 marks the pane as
 * hidden. The activity listens on the default EventBus from onCreate to onDestroy so it can report
 * failed authentication.
 */
package it.tallarel.android.fenix.ui.activity.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.MediaEntityStrategyFactory;
import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.TweetEntityStrategyFactory;
import it.tallarel.android.fenix.data.twitter.BaseItem;
import it.tallarel.android.fenix.data.twitter.DirectMessage;
import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;
import it.tallarel.android.fenix.events.EventTwitterAuthFailed;
import it.tallarel.android.fenix.listener.OnItemClickListener;
import it.tallarel.android.fenix.listener.TweetEventListener;
import it.tallarel.android.fenix.ui.Notification;
import it.tallarel.android.fenix.ui.activity.DirectMessageActivity;
import it.tallarel.android.fenix.ui.activity.TweetActivity;
import it.tallarel.android.fenix.ui.activity.UserActivity;
import it.tallarel.android.fenix.ui.fragment.DirectMessagesFragment;
import it.tallarel.android.fenix.ui.fragment.TweetFragment;
import it.tallarel.android.fenix.ui.fragment.base.ExpandableFragment;

import java.util.List;

/**
 * Timeline activity with support for optional slide view
 */
public abstract class TimelineActivity extends ThemedActivity implements TweetEventListener,
        OnItemClickListener<BaseItem> {

    /**
     * Cached in onSupportContentChanged. The outer frame's width sizes both panes, and the
     * secondary container is null in single-pane layouts.
     */
    private View mOuterContainer;
    private View mMainContainer;
    private View mSecondaryContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each auth-failure event posted while the activity
     * is registered.
     */
    public void onEventMainThread(EventTwitterAuthFailed event) {
        Notification.showAlert(this, R.string.auth_failed);
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();

        // Runs whenever content is set, so the container fields are filled before onPostCreate and
        // the slide methods read them. A missing secondary container is allowed; a missing main
        // container is not.
        mOuterContainer = findViewById(R.id.content_frame);
        mMainContainer = findViewById(R.id.main_container);
        mSecondaryContainer = findViewById(R.id.secondary_container);
        if (mMainContainer ==null) {
            throw new RuntimeException("Your content must have a container whose id attribute is 'main_container'");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //Propagate first expand event on main view
        expandMainFragmentContent();
    }

    /**
     * The first matching type in this order wins; items of any other type are ignored.
     */
    @Override
    public void onItemSelected(BaseItem item) {
        if (item instanceof Tweet) {
            onTweetSelected((Tweet) item);
        } else if (item instanceof User) {
            loadUser((User) item);
        } else if (item instanceof DirectMessage) {
            loadDirectMessage((DirectMessage) item);
        } else if (item instanceof Interaction) {
            loadInteraction((Interaction) item);
        } else if (item instanceof SimpleUser) {
            loadUser((SimpleUser) item);
        }
    }

    /**
     * Any tweets stacked by loadTweet are popped first, then the pane's fragment is replaced. A
     * visible pane swaps its fragment in place with the open transition. Callers first check that
     * the secondary container exists.
     */
    private void loadSecondaryFragment(Fragment f) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        clearFragmentBackStack();
        //if secondary container is not shown yet, slide it in
        if (getSecondaryContainer().getWidth() ==0) {
            fragmentManager.beginTransaction()
                    .replace(R.id.secondary_container, f)
                    .commit();
            animateContentIn();
        }
        else {
            fragmentManager.beginTransaction()
                    .replace(R.id.secondary_container, f)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    private void loadInteraction(Interaction interaction) {
        switch (interaction.getType()) {
            // Favorites, retweets and quotes open their tweet and a follow opens the source user;
            // any other type does nothing.
            case Interaction.TYPE_FAVORITE:
            case Interaction.TYPE_RETWEET:
            case Interaction.TYPE_QUOTE:
                onTweetSelected(interaction.getTweetId());
                break;
            case Interaction.TYPE_FOLLOW:
                loadUser(interaction.getSourceUser());
                break;
            default:
        }
    }

    private void loadDirectMessage(DirectMessage directMessage) {
        // Two-pane layouts show the conversation in the side pane; single-pane layouts start a
        // separate activity.
        if (getSecondaryContainer()!= null) {
            DirectMessagesFragment f = DirectMessagesFragment.newInstance(directMessage.getUser());
            loadSecondaryFragment(f);
        }
        else {
            DirectMessageActivity.start(this, directMessage.getUser());
        }
    }

    /**
     * Used for interactions, which carry only the tweet id, so the fragment or activity is built
     * from the id alone.
     */
    private void onTweetSelected(long tweetId) {
        if (getSecondaryContainer()!= null) {
            TweetFragment f = TweetFragment.newInstance(tweetId);
            loadSecondaryFragment(f);
        }
        else {
            TweetActivity.start(this, tweetId);
        }
    }

    private void onTweetSelected(Tweet tweet) {
        if (getSecondaryContainer()!= null) {
            TweetFragment f = TweetFragment.newInstance(tweet);
            loadSecondaryFragment(f);
        }
        else {
            TweetActivity.start(this, tweet);
        }
    }

    @Override
    public void loadTweet(Tweet tweet) {
        if (getSecondaryContainer()!= null) {
            TweetFragment f = TweetFragment.newInstance(tweet);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.secondary_container, f)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
        else {
            TweetActivity.start(this, tweet);
        }
    }

    @Override
    public void loadUser(SimpleUser user) {
        UserActivity.launch(this, user.getScreenName(), user.getName(), user.getProfileImageUrl());
    }

    @Override
    public void loadUser(String userScreenName) {
        UserActivity.launch(this, userScreenName);
    }

    @Override
    public void loadTweetResource(TweetEntity entity, Tweet sourceTweet) {
        // A null entity does nothing; otherwise the factory's default strategy for the entity and
        // its source tweet is run against this activity.
        if (entity != null) {
            TweetEntityStrategyFactory factory = new TweetEntityStrategyFactory();
            factory.getDefaultStrategy(entity, sourceTweet).run(this);
        }
    }

    @Override
    public void loadMediaEntity(MediaEntity entity, Tweet tweet, View transitionImageView) {
        MediaEntityStrategyFactory factory = new MediaEntityStrategyFactory();
        factory.getDefaultStrategy(entity, tweet, transitionImageView).run(this);
    }

    @Override
    public void showImages(int index, List<MediaEntityWrapper> wrappers) {
        MediaEntityStrategyFactory factory = new MediaEntityStrategyFactory();
        factory.getDefaultStrategy(wrappers, index).run(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back slides the pane out only when the pane exists, is visible (width above 0) and has
        // no stacked fragments. All other keys and cases go to the default handling.
        boolean sliding = getSecondaryContainer()!=null && getSecondaryContainer().getWidth()>0;
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() ==0 && sliding) {
            animateContentOut();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    protected void animateContentIn() {

        // Splits the outer width with integer division, two fifths to main and the rest to the
        // pane. For 1000 px, main gets 1000 / 5 × 2 = 400 and the pane 600. The pane starts off
        // the right edge at x 1000, slides to 1000 / 4 × 3 = 750 while main moves to x 0, then
        // slides on to 400 so it sits flush against main.
        int mainPanelW = mOuterContainer.getWidth() / 5 * 2;
        int secondaryPanelW = mOuterContainer.getWidth() - mainPanelW;
        ViewGroup.LayoutParams layoutParams = mMainContainer.getLayoutParams();
        layoutParams.width = mainPanelW;
        mMainContainer.setLayoutParams(layoutParams);
        shrinkMainFragmentContent();

        mSecondaryContainer.setX(mOuterContainer.getWidth());
        mSecondaryContainer.getLayoutParams().width = secondaryPanelW;
        mSecondaryContainer.requestLayout();

        //slide left to 0
        ObjectAnimator leftSlider = ObjectAnimator.ofFloat(mMainContainer, "x", 0);

        //slide in from the right
        ObjectAnimator rightSlider1 = ObjectAnimator.ofFloat(mSecondaryContainer, "x", mOuterContainer.getWidth()/4*3);

        //adjust the right slide to right edge
        ObjectAnimator rightSlider2 = ObjectAnimator.ofFloat(mSecondaryContainer, "x", mainPanelW);

        AnimatorSet animators = new AnimatorSet();
        animators.play(leftSlider).with(rightSlider1);
        animators.play(rightSlider2).after(rightSlider1);
        // The duration is applied to each animation in the set, so each of the two steps takes 100
        // ms.
        animators.setDuration(100);
        animators.setInterpolator(new LinearInterpolator());
        animators.start();
    }

    protected void animateContentOut() {
        // Main gets the full width and its fragment is expanded at once, before the pane slides
        // off to x equal to the outer width over 200 ms.
        ViewGroup.LayoutParams layoutParams = mMainContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mMainContainer.setLayoutParams(layoutParams);
        expandMainFragmentContent();

        mSecondaryContainer.animate().x(mOuterContainer.getWidth())
                .setDuration(200)
                .setInterpolator(new LinearInterpolator())
                .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once off screen, the pane's fragment is removed and its width set to 0, the
                // hidden state that loadSecondaryFragment and onKeyDown test.
                Fragment currentSecondaryFragment = getSupportFragmentManager().findFragmentById(mSecondaryContainer.getId());
                if (currentSecondaryFragment!=null) {
                    getSupportFragmentManager().beginTransaction().remove(currentSecondaryFragment).commit();
                }
                mSecondaryContainer.getLayoutParams().width = 0;
                mSecondaryContainer.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    protected void expandMainFragmentContent() {
        // Any fragment in the main container must implement ExpandableFragment, or the cast throws
        // ClassCastException; with no fragment there is nothing to expand.
        Fragment f = getSupportFragmentManager().findFragmentById(mMainContainer.getId());
        if (f!=null) {
            ((ExpandableFragment) f).expandView();
        }
    }

    private void shrinkMainFragmentContent() {
        // Same precondition as expandMainFragmentContent; called when the pane takes width from
        // main.
        Fragment f = getSupportFragmentManager().findFragmentById(mMainContainer.getId());
        if (f!=null) {
            ((ExpandableFragment) f).shrinkView();
        }
    }

    protected View getMainContainer() {
        return mMainContainer;
    }

    protected View getSecondaryContainer() {
        return mSecondaryContainer;
    }

    protected void clearFragmentBackStack() {
        // The count is read once and each entry is popped immediately, so the stack is empty
        // before the caller commits its next transaction.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        for (int i=0; i< backStackEntryCount; i++) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

}
