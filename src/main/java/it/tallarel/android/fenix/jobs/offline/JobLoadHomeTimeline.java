/*
 * Reads an account's home timeline from the DataStore singleton and posts it as
 * EventHomeTimelineLoaded on the default EventBus.
 */
package it.tallarel.android.fenix.jobs.offline;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.loader.EventHomeTimelineLoaded;

import java.util.List;

public class JobLoadHomeTimeline extends Job{

  private static final String GROUP_ID = "load-hometimeline";

  private long mAccountId;

  public JobLoadHomeTimeline(long accountId) {
    // Priority 1 in the load-hometimeline group, so overlapping loads, even for different
    // accounts, run one at a time.
    super(new Params(1).groupBy(GROUP_ID));
    mAccountId = accountId;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    DataStore ds = DataStore.get();
    List<Tweet> timeline = ds.getHomeTimeline(mAccountId);
    EventBus.getDefault().post(new EventHomeTimelineLoaded(mAccountId, timeline));
  }

  @Override
  protected void onCancel() {

  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    // No retry, and since onCancel is empty, a failed read posts no event.
    return false;
  }
}
