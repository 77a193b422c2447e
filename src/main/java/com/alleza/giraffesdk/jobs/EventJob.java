package com.alleza.giraffesdk.jobs;

import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.alleza.giraffesdk.GiraffeSDKService;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.ContentValues.TAG;

public class EventJob extends Job{
    public static final int PRIORITY = 0;

    private GiraffeSDKService mService;
    private String mApiKey;
    private String mToken;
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
        mService.addEvent(mApiKey,mToken,mEvent).enqueue(new Callback<com.alleza.giraffesdk.models.Event>() {
            @Override
            public void onResponse(Call<com.alleza.giraffesdk.models.Event> call, Response<com.alleza.giraffesdk.models.Event> response) {
                int statusCode = response.code();
            }

            @Override
            public void onFailure(Call<com.alleza.giraffesdk.models.Event> call, Throwable t) {
                Log.v(TAG, "Queued add Event has failed: " + t.toString());
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }
}
