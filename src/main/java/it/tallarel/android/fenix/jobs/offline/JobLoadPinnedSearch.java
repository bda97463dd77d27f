/*
 * Reads the stored tweets of one pinned search, keyed by search id, from the DataStore's
 * pinned-search store. It posts them as EventPinnedSearchLoaded on the default EventBus.
 */
package it.tallarel.android.fenix.jobs.offline;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.loader.EventPinnedSearchLoaded;

import java.util.List;

public class JobLoadPinnedSearch extends Job{

  private static final String GROUP_ID = "load-pinned-serach";
  private long mSearchId;

  public JobLoadPinnedSearch(long searchId) {
    // Every pinned-search load shares this group, so they run one at a time at priority 1.
    super(new Params(1).groupBy(GROUP_ID));
    mSearchId = searchId;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    DataStore ds = DataStore.get();
    List<Tweet> list = ds.pinnedSearchStore().getTweets(mSearchId);
    EventBus.getDefault().post(new EventPinnedSearchLoaded(mSearchId, list));
  }

  @Override
  protected void onCancel() {

  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    // Not retried, and since onCancel is empty, a failed read posts nothing.
    return false;
  }
}
