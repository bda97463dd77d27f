/*
 * Base for one-shot Twitter jobs: a failure is never retried, whatever its cause. A
 * TwitterException with status 401 is first announced on the default EventBus as an auth failure.
 * Subclasses supply onRun and may use postEvent to publish results.
 */
package it.tallarel.android.fenix.jobs.base;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.events.EventTwitterAuthFailed;

import twitter4j.TwitterException;

public abstract class VolatileTwitterJob extends Job{

  protected static final int PRIORITY = 1;

  protected VolatileTwitterJob(Params params) {
    super(params);
  }

  @Override
  public void onAdded() {

  }

  @Override
  protected void onCancel() {

  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    if(throwable instanceof TwitterException){
      TwitterException twitterException = (TwitterException) throwable;
      if(twitterException.getStatusCode() == 401){
        EventBus.getDefault().post(new EventTwitterAuthFailed());
      }
    }

    // Returned for every throwable, so even a 5xx error fails at once.
    return false;
  }

  protected void postEvent(Object event){
    EventBus.getDefault().post(event);
  }

}
