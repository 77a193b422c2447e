/*
 * Background job that saves one property through the service's addProperty call once a network is
 * available. It follows the same retry flow as the event job. onRun runs the call synchronously,
 * logs on a 200 reply, and throws otherwise, which makes the queue consult shouldReRunOnThrowable
 * and run the job again after an exponential backoff.
 */
package com.alleza.giraffesdk.jobs;

import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.alleza.giraffesdk.GiraffeSDKService;
import com.alleza.giraffesdk.models.Property;

import okhttp3.RequestBody;

import java.io.IOException;

import retrofit2.Response;

import static android.content.ContentValues.TAG;

public class PropertyJob extends Job{
    public static final int PRIORITY = 0;

    private GiraffeSDKService mService;
    private String mApiKey;
    private String mToken;
    private RequestBody mProperty;

    public PropertyJob(GiraffeSDKService service, String apiKey, String token, RequestBody property) {
        super(new Params(PRIORITY).requireNetwork());

        mService = service;
        mApiKey = apiKey;
        mToken = token;
        mProperty = property;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Sent here, not enqueued, so that a failure throws and the job queue runs the job again
        Response<Property> response = mService.addProperty(mApiKey,mToken,mProperty).execute();
        // Success is exactly status 200, and the parsed body is not inspected.
        if(response.code() == 200){
            Log.i(TAG, "Saved");
        }
        else {
            // Throwing is what returns the job to the queue; returning normally here would drop
            // the property without a retry.
            throw new IOException("Queued add Property has failed: " + response.code());
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Every failure is retried, starting at a 1000 ms delay that doubles in scale as runCount
        // rises.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

}
