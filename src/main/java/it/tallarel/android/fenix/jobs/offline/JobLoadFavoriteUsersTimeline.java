/*
 * Reads the tweets of an account's favorite users from the DataStore singleton and posts them as
 * EventFavoriteUsersTimelineLoaded on the default EventBus. A failed read is not retried and posts
 * the same event type marked as unsuccessful.
 */
package it.tallarel.android.fenix.jobs.offline;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.loader.EventFavoriteUsersTimelineLoaded;

import java.util.List;

public class JobLoadFavoriteUsersTimeline extends Job{

  private static final String GROUP_ID = "load-fav-users-timeline";
  private long mAccoutId;

  public JobLoadFavoriteUsersTimeline(long accoutId) {
    super(new Params(1).groupBy(GROUP_ID));
    mAccoutId = accoutId;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    DataStore ds = DataStore.get();
    List<Tweet> list = ds.getFavoriteUsersTweets(mAccoutId);
    EventBus.getDefault().post(new EventFavoriteUsersTimelineLoaded(mAccoutId, list));
  }

  @Override
  protected void onCancel() {
    // Because shouldReRunOnThrowable is false, any exception in onRun ends here. The list is null,
    // so listeners must check success before reading it.
    EventFavoriteUsersTimelineLoaded event = new EventFavoriteUsersTimelineLoaded(mAccoutId, null);
    event.success = false;
    EventBus.getDefault().post(event);
  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    return false;
  }
}
