package via.rider.infra.frontend.interceptors;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

import via.rider.infra.frontend.APIManager;

/**
 * Sends the calls of Google's web services (maps.googleapis.com, roads.googleapis.com) to the
 * server of the app's base URL instead, at the same path and query: on these machines the backend
 * stand-in answers them. The target is read from {@link APIManager#getBaseUrl()} on each call, so
 * it follows {@link APIManager#changeBaseUrl(String)}.
 */
public class GoogleHostInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url();
        String baseUrl = APIManager.getBaseUrl();
        HttpUrl target = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        if (target == null || !("maps.googleapis.com".equals(url.host()) || "roads.googleapis.com".equals(url.host()))) {
            return chain.proceed(chain.request());
        }
        HttpUrl rewritten = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(chain.request().newBuilder().url(rewritten).build());
    }
}
