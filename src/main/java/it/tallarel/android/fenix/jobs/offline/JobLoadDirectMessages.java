/*
 * Reads direct messages for one account from the DataStore singleton and publishes them on the
 * default EventBus. With a positive user id it loads that one conversation as
 * EventDirectMessagesLoaded. Otherwise it loads the grouped list as
 * EventDirectMessageGroupsLoaded. A failure is not retried and posts no event.
 */
package it.tallarel.android.fenix.jobs.offline;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.DirectMessage;
import it.tallarel.android.fenix.events.loader.BaseLoaderEvent;
import it.tallarel.android.fenix.events.loader.EventDirectMessageGroupsLoaded;
import it.tallarel.android.fenix.events.loader.EventDirectMessagesLoaded;

import java.util.List;

public class JobLoadDirectMessages extends Job{

  private static final String GROUP_ID = "fetch-dm";
  private long mAccountId;
  private long mUserId;

  public JobLoadDirectMessages(long accountId) {
    // -1 marks "no user", which sends onRun down the grouped branch, as would 0.
    this(accountId, -1);
  }

  public JobLoadDirectMessages(long accountId, long userId) {
    // Priority 1, and every job in the fetch-dm group runs one at a time in queue order.
    super(new Params(1).groupBy(GROUP_ID));
    mAccountId = accountId;
    mUserId = userId;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    BaseLoaderEvent<DirectMessage> event;
    if(mUserId > 0) {
      List<DirectMessage> list = DataStore.get().getDirectMessages(mAccountId, mUserId);
      event = new EventDirectMessagesLoaded(mAccountId, list);
    } else {
      List<DirectMessage> list = DataStore.get().getGroupedDirectMessages(mAccountId);
      event = new EventDirectMessageGroupsLoaded(mAccountId, list);
    }
    EventBus.getDefault().post(event);
  }

  @Override
  protected void onCancel() {

  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    return false;
  }
}
