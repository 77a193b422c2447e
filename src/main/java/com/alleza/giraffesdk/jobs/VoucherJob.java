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

import retrofit2.Call;
import retrofit2.Callback;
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
        mService.addVoucher(mApiKey,mToken,mCode).enqueue(new Callback<VoucherResponse>() {
            @Override
            public void onResponse(Call<VoucherResponse> call, Response<VoucherResponse> response) {
                try{
                    int statusCode = response.code();
                    VoucherResponse voucherCode = response.body();

                    if (statusCode == 200 && voucherCode != null) {
                        EventBus.getDefault().post(voucherCode);
                    }
                }catch (Exception e){
                    Log.e(TAG, e.toString());
                }
            }

            @Override
            public void onFailure(Call<VoucherResponse> call, Throwable t) {
                Log.e(TAG, "Queued get Voucher has failed: " + t.toString());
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
