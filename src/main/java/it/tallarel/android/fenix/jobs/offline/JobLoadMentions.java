/*
 * Reads an account's mentions from the DataStore singleton and posts them as EventMentionsLoaded
 * on the default EventBus.
 */
package it.tallarel.android.fenix.jobs.offline;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.loader.EventMentionsLoaded;

import java.util.List;

public class JobLoadMentions extends Job{

  private static final String GROUP_ID = "load-mentions";

  private long mAccountId;

  public JobLoadMentions(long accountId) {
    // Grouping by load-mentions serializes mention loads at priority 1.
    super(new Params(1).groupBy(GROUP_ID));
    mAccountId = accountId;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    DataStore ds = DataStore.get();
    List<Tweet> mentions = ds.getMentions(mAccountId);
    EventBus.getDefault().post(new EventMentionsLoaded(mAccountId, mentions));
  }

  @Override
  protected void onCancel() {

  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    // Never retried. Because the post comes after the read, a failing read leaves listeners
    // without any event.
    return false;
  }
}
