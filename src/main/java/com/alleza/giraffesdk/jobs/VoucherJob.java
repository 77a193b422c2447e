/*
 * Background job that submits a voucher code and hands the server's reply to the rest of the app
 * through the default EventBus. The job runs only when a network is available. Unlike the other
 * jobs, only an exception from the call itself leads to a retry; an HTTP error status or an empty
 * body ends the job without a post.
 */
package com.alleza.giraffesdk.jobs;

import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.alleza.giraffesdk.GiraffeSDKService;
import com.alleza.giraffesdk.models.Voucher;
import com.alleza.giraffesdk.models.VoucherResponse;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import static android.content.ContentValues.TAG;

public class VoucherJob extends Job{
    public static final int PRIORITY = 0;

    private GiraffeSDKService mService;
    private String mApiKey;
    private String mToken;
    private Voucher mCode;

    public VoucherJob(GiraffeSDKService service, String apiKey, String token, Voucher code) {
        super(new Params(PRIORITY).requireNetwork());

        mService = service;
        mApiKey = apiKey;
        mToken = token;
        mCode = code;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Sent here, not enqueued, so that a network failure throws and the job queue runs the job again
        Response<VoucherResponse> response = mService.addVoucher(mApiKey,mToken,mCode).execute();
        // Exceptions raised while reading the response are logged and swallowed, so they never
        // cause a retry.
        try{
            int statusCode = response.code();
            VoucherResponse voucherCode = response.body();

            // A non-200 status or a null body is ignored, and no event is posted, so subscribers
            // hear nothing in that case.
            if (statusCode == 200 && voucherCode != null) {
                // Subscribers registered for VoucherResponse on the default bus receive the parsed
                // reply.
                EventBus.getDefault().post(voucherCode);
            }
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Used only for exceptions that escape onRun, with a 1000 ms starting delay growing
        // exponentially with runCount.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

}
