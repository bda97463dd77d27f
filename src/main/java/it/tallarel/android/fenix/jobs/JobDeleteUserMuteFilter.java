/*
 * Unmutes a user on Twitter by calling twitter4j destroyMute on the client's Twitter instance. The
 * persist() param makes the job queue save the job, so it survives app restarts until it runs. Any
 * throwable is logged to Crashlytics and the job is not retried.
 */
package it.tallarel.android.fenix.jobs;

import com.crashlytics.android.Crashlytics;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import it.tallarel.android.fenix.app.TwitterClient;
import it.tallarel.android.fenix.util.Lumber;

public class JobDeleteUserMuteFilter extends Job {

	private static final String TAG = Lumber.makeLogTag(JobDeleteUserMuteFilter.class);

	private long mMuteFilterId;
	private long mUserId;

	public JobDeleteUserMuteFilter(long muteFilterId, long userId) {
		super(new Params(1).requireNetwork().persist());
		mMuteFilterId = muteFilterId;
		mUserId = userId;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		Lumber.LOGD(TAG, "Removing user filter, user ID = " + mUserId);
		// Only the remote mute changes here; no local data is touched and no event is posted.
		TwitterClient.get().getTwitterInstance().destroyMute(mUserId);
	}

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Each failure is reported once, and false drops the job instead of re-running it.
		Crashlytics.logException(throwable);
		return false;
	}

}
