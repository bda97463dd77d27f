/*
 * Reads an account's favorite users from the DataStore singleton and publishes them as
 * EventFavoriteUsersLoaded on the default EventBus.
 */
package it.tallarel.android.fenix.jobs.offline;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.events.loader.EventFavoriteUsersLoaded;

import java.util.List;

public class JobLoadFavoriteUsers extends Job{

  private static final String GROUP_ID = "load-fav-users";

  private long mAccountId;

  public JobLoadFavoriteUsers(long accountId) {
    // Every favorite-user load shares one group, so the queue runs them one after another.
    super(new Params(1).groupBy(GROUP_ID));
    mAccountId = accountId;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    DataStore ds = DataStore.get();
    List<SimpleUser> favUsers = ds.favoriteUsers().get(mAccountId);
    EventBus.getDefault().post(new EventFavoriteUsersLoaded(mAccountId, favUsers));
  }

  @Override
  protected void onCancel() {
    // The queue calls onCancel when onRun throws and no rerun is allowed. Listeners therefore get
    // a failure event instead of silence.
    EventBus.getDefault().post(new EventFavoriteUsersLoaded(false));
  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    return false;
  }
}
