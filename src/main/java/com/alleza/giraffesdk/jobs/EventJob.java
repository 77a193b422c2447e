/*
 * Background job that sends one event to the service under the given API key and token. The job
 * queue runs it only while a network is available. onRun makes the call synchronously and throws
 * on any non-200 status, so the queue calls shouldReRunOnThrowable and schedules another attempt
 * after a backoff delay.
 */
package com.alleza.giraffesdk.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.alleza.giraffesdk.GiraffeSDKService;
import com.alleza.giraffesdk.models.Event;

import okhttp3.RequestBody;

import java.io.IOException;

import retrofit2.Response;

public class EventJob extends Job{
    public static final int PRIORITY = 0;

    private GiraffeSDKService mService;
    private String mApiKey;
    private String mToken;
    /**
     * Request body prepared by the caller and sent unchanged on every attempt.
     */
    private RequestBody mEvent;

    public EventJob(GiraffeSDKService service, String apiKey, String token, RequestBody event) {
        super(new Params(PRIORITY).requireNetwork());

        mService = service;
        mApiKey = apiKey;
        mToken = token;
        mEvent = event;

    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Sent here, not enqueued, so that a failure throws and the job queue runs the job again
        Response<Event> response = mService.addEvent(mApiKey,mToken,mEvent).execute();
        int statusCode = response.code();
        // Only exactly 200 counts as success; a 201 or 204 also throws and leads to a retry.
        if (statusCode != 200) {
            throw new IOException("Queued add Event has failed: " + statusCode);
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Asks for a retry for every throwable, with a delay that starts at 1000 ms and grows
        // exponentially with runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }
}
