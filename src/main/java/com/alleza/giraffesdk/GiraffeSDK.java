/*
 * Keeps an Android app's analytics events, properties and voucher claims, and sends them to a
 * remote service once a user session exists. init builds the Retrofit client, then either logs in
 * with credentials saved in preferences or registers a new random account. A successful session
 * response stores the token and user id and calls setIsConnected, which drains the three in-memory
 * queues into background jobs. Calls made before that point are queued, and later calls become
 * jobs right away. Voucher results arrive as EventBus messages on the main thread, where the
 * payload is decrypted before the caller's callback runs.
 */
package com.alleza.giraffesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.alleza.giraffesdk.jobs.EventJob;
import com.alleza.giraffesdk.jobs.PropertyJob;
import com.alleza.giraffesdk.jobs.VoucherJob;
import com.alleza.giraffesdk.models.Event;
import com.alleza.giraffesdk.models.JWT;
import com.alleza.giraffesdk.models.LoginUser;
import com.alleza.giraffesdk.models.NewUser;
import com.alleza.giraffesdk.models.NewUserResponse;
import com.alleza.giraffesdk.models.Property;
import com.alleza.giraffesdk.models.UserResponse;
import com.alleza.giraffesdk.models.Voucher;
import com.alleza.giraffesdk.models.VoucherResponse;
import com.alleza.giraffesdk.utils.CryptLib;
import com.alleza.giraffesdk.utils.PrefUtils;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One instance per process, created by getInstance and registered with the default EventBus so
 * that onMessageEvent receives VoucherResponse messages.
 */
public class GiraffeSDK {


    /*
        Public Interfaces
     */

    public interface onVoucherCallback {
        /**
         * Receives the response after any payload has been decrypted. It is also called unchanged
         * when the payload or key is absent, even if the response carries an error.
         */
        void onCompleted(VoucherResponse response);
        /**
         * Called for a missing or empty code, and for a payload that decrypts to an empty string.
         */
        void onFailed(VoucherResponse response);
    }

    private static final String HASHWORD = "YOUR_HASHWORD";
    private static final String BASE_URL = "https://api.analytics-sdk.example/";
    private static final String TAG = "GiraffeSDK - 0.0.3";
    // A session request that fails is sent again after this delay, until the SDK connects
    private static final long SESSION_RETRY_DELAY_MS = 30000;

    private UserResponse mUserResponse;
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    @SuppressLint("StaticFieldLeak")
    private static GiraffeSDK ourInstance;
    private GiraffeSDKService mApiService;

    private NewUser mNewUser;
    private JobManager mJobManager;
    /**
     * Stays null until a session response succeeds; IsAuthenticated dereferences it, so every
     * caller checks IsConnected first and relies on the short-circuit.
     */
    private JWT mJWT;
    private String mApiKey;

    /**
     * Only setIsConnected writes this, and only ever with true, so once a session is up it stays
     * up for the life of the instance.
     */
    private boolean mIsConnected;
    private boolean mDebugging;
    private String mUserId;

    /**
     * Items recorded before the session is ready; the handle*Queue methods drain them in insertion
     * order.
     */
    private final List<Event> mEventQueue = new ArrayList<>();
    private final List<Property> mPropertyQueue = new ArrayList<>();
    private final List<Voucher> mVoucherQueue = new ArrayList<>();

    /**
     * Only the latest listener is kept: each claimVoucherCode call replaces it, so replies to
     * earlier claims reach the newest listener.
     */
    private onVoucherCallback mCompletedVoucherListener;

    private GiraffeSDK(Context context){
        mContext = context;
    }

    /*
    Setting debug mode on/off
     */
    public void setDebugging(Boolean setDebugging) {
        this.mDebugging = setDebugging;
    }

    /*
    Load Singleton instance
     */
    public synchronized static GiraffeSDK getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (ourInstance == null) {
            ourInstance = new GiraffeSDK(context);
            EventBus.getDefault().register(ourInstance);
        }

        return ourInstance;
    }

    /*
    Initialize with default settings
     */
    public void init(String apiKey) { init(apiKey, false); }

    /*
    Initialize with option for full control
     */
    public void init(final String apiKey, boolean fullControl) {
        // With fullControl set, nothing is configured and no session starts, so tracked items stay
        // queued.
        if (fullControl) {
            Log.e(TAG, "Currently Full control is not available");
            return;
        }

        mApiKey = apiKey;

        // Created before any session starts, so the queue draining triggered by a session response
        // has a manager to use.
        configureJobManager();

        PersistentCookieJar cookieJar = new PersistentCookieJar(
                new SetCookieCache(),
                new SharedPrefsCookiePersistor(mContext)
        );

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // Only takes effect if setDebugging(true) ran before init; otherwise the interceptor keeps
        // OkHttp's default level, which logs nothing.
        if (mDebugging) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addInterceptor(logging)
                .build();

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(System.getProperty("giraffesdk.baseUrl", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        mApiService = retrofit.create(GiraffeSDKService.class);

        /*
            Check if we have an existing user
            if so then authenticate else create new user
         */
        String existingUsername = PrefUtils.getFromPrefs(mContext, "__USERNAME__", "");
        String existingPassword = PrefUtils.getFromPrefs(mContext, "__PASSWORD__", "");

        // Both values must be non-empty. On a first run the "" defaults come back, so a new
        // account is registered instead.
        if (existingUsername.length() > 0 && existingPassword.length() > 0) {
            Log.i(TAG, "Connecting with existing user");
            startSessionWithExistingAccount(existingUsername, existingPassword);
        } else {
            startSessionWithNewAccount();
        }
    }

    /**
     * Lets the tracking methods create jobs even when no JobManager has been set up yet.
     */
    private synchronized JobManager getJobManager() {
        if (mJobManager == null) {
            configureJobManager();
        }

        return mJobManager;
    }

    /*
        Process to start session with Server
     */

    /*
        Create an new anonymous account to server
     */
    private void startSessionWithNewAccount() {
        // Username and password are two independent random UUIDs. They are saved to preferences
        // only after the server answers 200.
        mNewUser = new NewUser(UUID.randomUUID().toString(), UUID.randomUUID().toString());

        Call<NewUserResponse> callNewAccount = mApiService.createNewUser(mNewUser);

        callNewAccount.enqueue(new Callback<NewUserResponse>() {
            @Override
            public void onResponse(Call<NewUserResponse> call, Response<NewUserResponse> response) {
                int statusCode = response.code();

                if (statusCode == 200) {
                    try {
                        NewUserResponse ret = response.body();

                        Log.i(TAG, "Session successfully started with new user");
                        Log.i(TAG, "User ID:" + ret.user.auth.user);

                        mUserId = ret.user.auth.user;
                        mJWT = new JWT(ret.token, ret.expires);

                        // Stored credentials make the next init take the login path instead of
                        // registering again.
                        PrefUtils.saveToPrefs(mContext, "__USERNAME__", mNewUser.Username());
                        PrefUtils.saveToPrefs(mContext, "__PASSWORD__", mNewUser.Password());
                        PrefUtils.saveToPrefs(mContext, "__USERID__", ret.user.auth.user);

                        setIsConnected(true);
                    }
                    catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                }
                else {
                    retryLater(call, this);
                }
            }

            @Override
            public void onFailure(Call<NewUserResponse> call, Throwable t) {
                Log.v(TAG, "Response");
                retryLater(call, this);
            }
        });
    }

    private void startSessionWithExistingAccount(String username, String password) {
        LoginUser loginUser = new LoginUser(username, password);
        Call<UserResponse> callExistingAccount = mApiService.loginUser(loginUser);

        callExistingAccount.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {

                int statusCode = response.code();

                if (statusCode == 200) {
                    try {
                        UserResponse ret = response.body();
                        mJWT = new JWT(ret.token, ret.expires);
                        mUserId = ret.user.auth.user;

                        Log.i(TAG, "Succesfully connected an existing user");
                        Log.i(TAG, "User ID: " + ret.user.auth.user);

                        setIsConnected(true);
                    }
                    catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                }
                else if (statusCode == 403) {
                    startSessionWithNewAccount();
                }
                else {
                    retryLater(call, this);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Log.v(TAG, "Error: " + t.toString());
                retryLater(call, this);
            }
        });
    }

    /*
        Send a failed session request again after a while
     */
    private static <T> void retryLater(Call<T> call, Callback<T> callback) {
        // A Retrofit Call can run only once, so a clone is enqueued. Reusing the same callback
        // repeats the same handling, so a failing request is retried every 30 seconds on the main
        // looper with no limit.
        new Handler(Looper.getMainLooper()).postDelayed(() -> call.clone().enqueue(callback), SESSION_RETRY_DELAY_MS);
    }

    /*
        Tracking events
     */
    public void trackEvent(String eventName) {
        trackEvent(eventName, new JsonObject());
    }

    /**
     * The caller's JsonObject is modified in place: {"a":1} with name "open" becomes
     * {"a":1,"eventName":"open"}. A null eventName throws at the length check.
     */
    public void trackEvent(String eventName, JsonObject properties) {

        if (eventName.length() == 0) {
            Log.e(TAG, "An event name is required!");
            return;
        }

        /*
            Prepare event
         */
        if (properties.isJsonObject()) {
            properties.addProperty("eventName", eventName);
        }
        else {
            properties = new JsonObject();
            properties.addProperty("eventName", eventName);
        }

        Event event = new Event(properties);

        // A session with a valid token sends the event now; otherwise it waits in mEventQueue
        // until setIsConnected drains it.
        if (IsConnected() && IsAuthenticated()) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), event.Properties().toString());
            getJobManager().addJobInBackground(new EventJob(mApiService, mApiKey, mJWT.getToken(), body));
        }
        else {
            Log.i(TAG, "ADDED event to queue: " + event.toString());
            mEventQueue.add(event);
        }
    }

    /*
    Track properties
     */
    public void trackProperty(String propertyName, JsonObject properties) {

        if (propertyName.length() == 0) {
            Log.e(TAG, "An property name is required!");
            return;
        }

        /*
            Prepare property
         */
        if (properties.isJsonObject()) {
            // Property names go under the key "name", whereas events use "eventName".
            properties.addProperty("name", propertyName);
        }
        else {
            properties = new JsonObject();
            properties.addProperty("name", propertyName);
        }

        Property property = new Property(properties);

        if (IsConnected() && IsAuthenticated()) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), property.Properties().toString());
            getJobManager().addJobInBackground(new PropertyJob(mApiService, mApiKey, mJWT.getToken(), body));
        }
        else {
            mPropertyQueue.add(property);
        }
    }

    /*
        Claim a Voucher Code
     */
    public void claimVoucherCode(String code, onVoucherCallback listener) {

        // The listener is replaced even when the code turns out to be invalid.
        mCompletedVoucherListener = listener;

        if (code != null && code.length() > 0) {
            Voucher voucher = new Voucher(code);
            mVoucherQueue.add(voucher);

            // Already connected: the queue won't be drained by setIsConnected again
            if (IsConnected()) {
                handleVoucherQueue();
            }
        }
        else {
            VoucherResponse response = new VoucherResponse();
            response.error = "Code is missing or invalid";
            // An invalid code fails synchronously, and nothing is queued.
            listener.onFailed(response);
        }
    }

    private boolean IsConnected(){
        return mIsConnected;
    }

    /**
     * The flag is set before draining because each queue handler checks IsConnected for every
     * item.
     */
    private void setIsConnected(boolean connected) {
        mIsConnected = connected;

        if (connected) {
            handleEventQueue();
            handlePropertyQueue();
            handleVoucherQueue();
        }
    }

    /**
     * iterator.remove allows removal during traversal. An item whose job creation throws, or that
     * meets a missing token, stays queued for the next drain.
     */
    private void handleEventQueue(){

        ListIterator<Event> iterator = mEventQueue.listIterator();

        while(iterator.hasNext()) {
            Event event = iterator.next();
            if (IsConnected() && IsAuthenticated()) {

                try {
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json"),
                            event.Properties().toString()
                    );

                    getJobManager().addJobInBackground(
                            new EventJob(mApiService, mApiKey, mJWT.getToken(), body)
                    );

                    iterator.remove();
                }
                catch (Exception ex) { Log.e(TAG, ex.toString()); }
            }
            else {
                Log.i(TAG, "Handling event queue but not connected: " + IsConnected() + " and authenticated: " + IsAuthenticated());
            }
        }
    }

    /**
     * Works the same way as handleEventQueue, but for properties.
     */
    private void handlePropertyQueue() {

        ListIterator<Property> iterator = mPropertyQueue.listIterator();

        while(iterator.hasNext()) {
            Property property = iterator.next();

            if (IsConnected() && IsAuthenticated()) {
                try {

                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json"),
                            property.Properties().toString()
                    );

                    mJobManager.addJobInBackground(
                            new PropertyJob(mApiService, mApiKey, mJWT.getToken(), body)
                    );

                    iterator.remove();
                }
                catch (Exception ex) { Log.e(TAG, ex.toString()); }
            }
            else {
                Log.i(TAG, "Handling property queue but not connected: " + IsConnected() + " and authenticated: " + IsAuthenticated());
            }
        }
    }

    private void handleVoucherQueue() {

        ListIterator<Voucher> iterator = mVoucherQueue.listIterator();

        while(iterator.hasNext()) {

            Voucher voucher = iterator.next();
            if (IsConnected() && IsAuthenticated()) {


                try {
                    // The Voucher object goes to the job as it is, while events and properties are
                    // first turned into JSON request bodies.
                    mJobManager.addJobInBackground(new VoucherJob(mApiService, mApiKey, mJWT.getToken(), voucher));
                    iterator.remove();
                }
                catch (Exception ex) { Log.e(TAG, ex.toString()); }

            } else {
                Log.i(TAG, "Handling property queue but not connected: " + IsConnected() + " and authenticated: " + IsAuthenticated());
            }
        }


    }

    private boolean IsAuthenticated() {
        // Needs a non-null mJWT. A session counts as authenticated only with a non-empty token and
        // a positive expiry.
        return mJWT.getToken().length() > 0 && mJWT.getExpires() > 0;
    }

    private void configureJobManager(){
        // Runs between 1 and 3 consumer threads, adds a consumer for every 4 pending jobs, and
        // keeps idle consumers alive for 120 seconds.
        Configuration.Builder builder =
                new Configuration.Builder(mContext).minConsumerCount(1).maxConsumerCount(3).loadFactor(4)
                        .consumerKeepAlive(120);
        mJobManager = new JobManager(builder.build());
    }

    /**
     * Runs on the main thread for every VoucherResponse posted to the default EventBus. It does
     * nothing until a listener has been set by claimVoucherCode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VoucherResponse response) {

        if (response != null && mCompletedVoucherListener != null) {
            if (response.payload != null && response.key != null) {
                // The response key is passed as the IV. mUserId only gates decryption: a null id
                // yields an empty result, which is reported as a failure.
                response.payload = Decrypt(response.payload, response.key, mUserId);
                if (response.payload.length() == 0) {
                    response.error = "Unable to decrypt the voucher";
                    mCompletedVoucherListener.onFailed(response);
                    return;
                }
            }

            mCompletedVoucherListener.onCompleted(response);
        }
    }

    /**
     * The key comes from CryptLib.SHA256 of HASHWORD with length 32. The decrypted text is split
     * on '|' and its first part is kept only when there are at least two parts, so "ABC|x" gives
     * "ABC" while "ABC" gives "". Any exception is logged and "" is returned.
     */
    private static String Decrypt(String base64Payload, String base64IV, String userID) {
        String dataValue = "";

        if (base64Payload != null && base64IV != null && userID != null) {
            try {
                CryptLib crypto = new CryptLib();

                /*
                Generate seed value
                */
                String seedValue = CryptLib.SHA256(HASHWORD, 32);
                dataValue = crypto.decrypt(base64Payload, seedValue, base64IV);
                String[] keyParts = dataValue.split("\\|");

                if (keyParts.length > 1) {
                    dataValue = keyParts[0];
                }
                else {
                    dataValue = "";
                }
            }
            catch (Exception ex) {
                Log.e(TAG, "Unable to request voucher: " + ex.toString());
            }
        }

        return dataValue;
    }
}
