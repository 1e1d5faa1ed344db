/*
 * Holds the app's single Retrofit setup. Static init records the base URL, API interface classes,
 * timeout, logging config and interceptors, builds an instance and stores it for getInstance. Each
 * instance builds its own OkHttpClient, then a Retrofit that reads and writes JSON through
 * Jackson, and creates one proxy per API class for getApi to hand out. changeBaseUrl and
 * getNewInstance rebuild from the stored static settings, so init must have run first.
 */
package via.rider.infra.frontend;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

import via.rider.infra.frontend.interceptors.CurlLoggerInterceptor;
import via.rider.infra.logging.ViaLogger;

public class APIManager {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(APIManager.class);

    private static String sBaseUrl;
    private static List<Class> mClientApiClasses;
    private static Interceptor[] mInterceptors;
    private static long mDefaultTimeoutInMillis;
    private static LoggingInterceptorConfig mLoggingInterceptorConfig;
    /**
     * Per instance, so each rebuild through init or getNewInstance makes a new client instead of
     * reusing the previous instance's one.
     */
    private OkHttpClient mOkHttpClient;

    private final OkHttpEventListener mEventListener = new OkHttpEventListener();
    private final Map<Class, Object> mClientApis;
    private static APIManager sApiManager;

    private APIManager(String baseUrl, List<Class> clientApiClasses, long defaultTimeoutInMillis, LoggingInterceptorConfig loggingInterceptorConfig, Interceptor[] interceptors) {
        LOGGER.debug("APIManager() - create");
        // getRetrofit only builds mOkHttpClient when it is still null, which on a new instance it
        // always is.
        Retrofit retrofit = getRetrofit(baseUrl, defaultTimeoutInMillis, loggingInterceptorConfig, interceptors);

        // initialize the retrofit APIs
        mClientApis = new HashMap<>();
        // A class missing from this list gets no entry, so getApi returns null for it.
        for (Class clientApiClass : clientApiClasses) {
            Object clientApi = retrofit.create(clientApiClass);
            mClientApis.put(clientApiClass, clientApi);
        }
    }

    public static void changeBaseUrl(String baseUrl) {
        // Goes through init, so the current instance is replaced by one with a new client and new
        // API proxies; proxies fetched earlier stay bound to their own Retrofit and its old base
        // URL.
        init(
                baseUrl,
                mClientApiClasses,
                mDefaultTimeoutInMillis,
                mLoggingInterceptorConfig,
                mInterceptors
        );
    }

    public static APIManager getInstance() {
        return sApiManager;
    }

    public static String getBaseUrl() {
        return sBaseUrl;
    }

    public synchronized static APIManager getNewInstance() {
        LOGGER.debug("APIManager - getNewInstance()");

        sApiManager = new APIManager(
                sBaseUrl,
                mClientApiClasses,
                mDefaultTimeoutInMillis,
                mLoggingInterceptorConfig,
                mInterceptors
        );
        return sApiManager;
    }

    private static ObjectMapper getObjectMapper() {
        LOGGER.debug("prepare object mapper");
        ObjectMapper objectMapper = new ObjectMapper();
        // With these settings an enum is read through its toString, an unknown enum string becomes
        // null, a lone value where a list is expected becomes a one-element list, and JSON fields
        // with no matching property are ignored rather than failing.
        objectMapper.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
        objectMapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
        objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.disable(SerializationFeature.WRITE_ENUMS_USING_INDEX);
        return objectMapper;
    }

    private Retrofit getRetrofit(String baseUrl, long defaultTimeout, LoggingInterceptorConfig loggingInterceptorConfig, Interceptor[] interceptors) {
        LOGGER.debug("prepare retrofit");
        if(mOkHttpClient == null) {
            mOkHttpClient = initHttpClient(defaultTimeout, loggingInterceptorConfig, interceptors);
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(mOkHttpClient);
        builder.baseUrl(baseUrl);
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // a body is written as its own class, not as the type the call names (BaseRiderRequest), so
        // what a request adds to it (RiderRequest's rider_id, say) is sent too
        ObjectMapper mapper = getObjectMapper();
        builder.addConverterFactory(new Converter.Factory() {
            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                                  Annotation[] methodAnnotations, Retrofit retrofit) {
                // Retrofit asks converter factories in the order they were added, so this one
                // answers for every request body, and the Jackson factory below serves response
                // bodies.
                return body -> RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), mapper.writeValueAsBytes(body));
            }
        });
        builder.addConverterFactory(JacksonConverterFactory.create(getObjectMapper()));
        // Callbacks of enqueued Calls run on these pool threads, not on the Android main thread.
        builder.callbackExecutor(Executors.newCachedThreadPool());
        return builder.build();
    }

    public static void init(String baseUrl, List<Class> clientApiClasses, long defaultTimeout, LoggingInterceptorConfig loggingInterceptorConfig, Interceptor[] interceptors) {
        // The instance is built from the arguments before the static fields are written; the
        // statics are then kept only as inputs for later rebuilds.
        sApiManager = new APIManager(baseUrl, clientApiClasses, defaultTimeout, loggingInterceptorConfig, interceptors);

        sBaseUrl = baseUrl;
        mClientApiClasses = clientApiClasses;
        mDefaultTimeoutInMillis = defaultTimeout;
        mLoggingInterceptorConfig = loggingInterceptorConfig;
        mInterceptors = interceptors;
    }

    public <ApiCls> ApiCls getApi(Class<ApiCls> clientApiClass) {
        // The unchecked cast matches because each value was created by Retrofit from its own key
        // class.
        if (mClientApis != null && mClientApis.containsKey(clientApiClass)) {
            return (ApiCls) mClientApis.get(clientApiClass);
        }
        return null;
    }

    @Nullable
    public CallState getLastStateForCall(Call call) {
        // Looks up by URL alone, so the state returned is whatever the listener last recorded for
        // that URL, possibly from another call to it; null when it holds none.
        return this.mEventListener.getLastStateForUrl(call.request().url());
    }

    @Nullable
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public OkHttpClient initHttpClient(long defaultTimeout) {
        // Returns a new client built from the stored static config without replacing
        // mOkHttpClient; it still reports to this instance's event listener.
        return initHttpClient(defaultTimeout, mLoggingInterceptorConfig, mInterceptors);
    }

    public OkHttpClient initHttpClient(long defaultTimeout, LoggingInterceptorConfig loggingInterceptorConfig, Interceptor[] interceptors) {
        LOGGER.debug("prepare HTTP client with timeout = " + defaultTimeout);
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Custom interceptors are added in array order, ahead of the curl logger, so the
            // logger sees the request after they have changed it.
            for (Interceptor interceptor : interceptors) { builder.addInterceptor(interceptor); }
            // Failed connections are not retried, and one timeout in milliseconds applies to
            // connect, read and write alike; e.g. 30000 gives each phase 30 seconds.
            builder.addInterceptor(new CurlLoggerInterceptor(loggingInterceptorConfig.getValuesToHide(), loggingInterceptorConfig.getUrlToNotBeautify())).retryOnConnectionFailure(false)
                    .eventListener(mEventListener)
                    .connectTimeout(defaultTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(defaultTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(defaultTimeout, TimeUnit.MILLISECONDS);
            return builder.build();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
