/*
 * Base for jobs that call Twitter through twitter4j and decide retries from the HTTP status of a
 * failure. A 401 is announced on the default EventBus as an auth failure, and any other 4xx stops
 * retries. Every other throwable lets the queue run the job again.
 */
package it.tallarel.android.fenix.jobs.base;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.events.EventTwitterAuthFailed;

import twitter4j.TwitterException;

public abstract class BaseTwitterJob extends Job{

  protected static final int PRIORITY = 1;

  protected BaseTwitterJob(Params params) {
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
    boolean rerun = true;
    if(throwable instanceof TwitterException){
      TwitterException twitterException = (TwitterException) throwable;
      if(twitterException.getStatusCode() == 401){
        EventBus.getDefault().post(new EventTwitterAuthFailed());
      }
      // A 401 also lands in this range, so an auth failure is never retried. A 503 or an
      // IOException keeps rerun true and is retried.
      if(twitterException.getStatusCode() >= 400 && twitterException.getStatusCode() <= 499){
        rerun = false;
      }
    }
    return rerun;
  }

  protected void postEvent(Object event){
    EventBus.getDefault().post(event);
  }
}
