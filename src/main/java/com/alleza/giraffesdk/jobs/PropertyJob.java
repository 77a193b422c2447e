package com.alleza.giraffesdk.jobs;

import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.alleza.giraffesdk.GiraffeSDKService;
import com.alleza.giraffesdk.models.Property;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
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
        mService.addProperty(mApiKey,mToken,mProperty).enqueue(new Callback<Property>() {
            @Override
            public void onResponse(Call<Property> call, Response<Property> response) {
                if(response.code() == 200){
                    Log.i(TAG, "Saved");
                }
            }

            @Override
            public void onFailure(Call<Property> call, Throwable t) {
                Log.v(TAG, "Queued add Property has failed: " + t.toString());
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
