/*
 * Reads the stored tweets of one pinned list, keyed by list id rather than by account, from the
 * DataStore's pinned-list store. It posts them as EventPinnedListLoaded on the default EventBus.
 */
package it.tallarel.android.fenix.jobs.offline;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.loader.EventPinnedListLoaded;

import java.util.List;

public class JobLoadPinnedList extends Job{

  private static final String GROUP_ID = "load-pinned-list";
  private long mListId;

  public JobLoadPinnedList(long listId) {
    // One shared group, so pinned-list loads for different lists still run one at a time.
    super(new Params(1).groupBy(GROUP_ID));
    mListId = listId;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    DataStore ds = DataStore.get();
    List<Tweet> list = ds.pinnedListStore().getTweets(mListId);
    EventBus.getDefault().post(new EventPinnedListLoaded(mListId, list));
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
