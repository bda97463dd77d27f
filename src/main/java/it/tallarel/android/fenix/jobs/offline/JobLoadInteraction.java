/*
 * Reads an account's interactions from the DataStore singleton and posts them as
 * EventInteractionsLoaded on the default EventBus.
 */
package it.tallarel.android.fenix.jobs.offline;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.events.loader.EventInteractionsLoaded;

import java.util.List;

public class JobLoadInteraction extends Job{

  private static final String GROUP_ID = "load-interactions";

  private long mAccountId;

  public JobLoadInteraction(long accountId) {
    // All interaction loads share one group, so the queue runs them in order, one at a time.
    super(new Params(1).groupBy(GROUP_ID));
    mAccountId = accountId;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    DataStore ds = DataStore.get();
    List<Interaction> interactions = ds.getInteractions(mAccountId);
    EventBus.getDefault().post(new EventInteractionsLoaded(mAccountId, interactions));
  }

  @Override
  protected void onCancel() {

  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    // A throw in onRun is final: the event post is skipped, and onCancel posts nothing.
    return false;
  }
}
