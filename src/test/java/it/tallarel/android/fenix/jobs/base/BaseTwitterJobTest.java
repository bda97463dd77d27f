/*
 * Checks how BaseTwitterJob, through JobFetchWorldTrends, decides from a thrown exception whether
 * the job runs again. It also checks that only the authorization failure posts
 * EventTwitterAuthFailed on the EventBus, where a registered Watcher collects it.
 */
package it.tallarel.android.fenix.jobs.base;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.events.EventTwitterAuthFailed;
import it.tallarel.android.fenix.jobs.JobFetchWorldTrends;
import it.tallarel.android.fenix.testing.StandIn;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import twitter4j.TwitterException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseTwitterJobTest {

  /** A sandbox of another mode may have pointed the app at its own stand-in. */
  @Before public void pointAtStandIn() {
    StandIn.server().applySystemProperties();
  }

  public static class Watcher {
    /**
     * Events received in arrival order, so the test can check the first one.
     */
    final List<Object> got = new CopyOnWriteArrayList<>();

    public void onEvent(EventTwitterAuthFailed e) {
      got.add(e);
    }
  }

  /** Server and network failures are retried; 4xx answers are dropped, a 401 also reports the failed sign-in. */
  @Test public void retriesServerErrorsAndDropsClientErrors() {
    Watcher watcher = new Watcher();
    EventBus.getDefault().register(watcher);
    BaseTwitterJob job = new JobFetchWorldTrends();
    assertTrue(job.shouldReRunOnThrowable(new TwitterException("unavailable", null, 503)));
    // A network failure carries no HTTP status and counts as retryable, as does the plain
    // IllegalStateException below.
    assertTrue(job.shouldReRunOnThrowable(new TwitterException(new IOException("offline"))));
    assertTrue(job.shouldReRunOnThrowable(new IllegalStateException()));
    assertFalse(job.shouldReRunOnThrowable(new TwitterException("not found", null, 404)));
    // 429 is dropped like 404 rather than retried.
    assertFalse(job.shouldReRunOnThrowable(new TwitterException("too many", null, 429)));
    // Checked before the 401 case, so it shows that 404 and 429 post no event.
    assertTrue(watcher.got.isEmpty());
    assertFalse(job.shouldReRunOnThrowable(new TwitterException("bad token", null, 401)));
    assertTrue(watcher.got.get(0) instanceof EventTwitterAuthFailed);
  }
}
