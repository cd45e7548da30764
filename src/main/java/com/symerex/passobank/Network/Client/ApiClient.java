package com.symerex.passobank.Network.Client;

import com.symerex.passobank.Network.Client.authenticator.RetrofitAuthenticator;
import com.symerex.passobank.Network.Utils.GsonProvider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The card SDK's Retrofit client: every call passes {@link RetrofitAuthenticator}. The base URL
 * is the setting {@code passobank.baseUrl}.
 */
public class ApiClient {
    public static final String BASE_URL_SETTING = "passobank.baseUrl";
    public static final ApiClient instance = new ApiClient();

    private Retrofit retrofit;
    private String baseUrl;

    public static ApiClient getInstance() {
        return instance;
    }

    /** The base URL all services of the SDK use. */
    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_SETTING, "https://api.passobank.example/");
    }

    public synchronized <T> T createService(Class<T> service) {
        String url = getBaseUrl();
        if (retrofit == null || !url.equals(baseUrl)) {
            baseUrl = url;
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(new OkHttpClient.Builder().addInterceptor(new RetrofitAuthenticator()).build())
                    .addConverterFactory(GsonConverterFactory.create(GsonProvider.INSTANCE.getGson()))
                    .build();
        }
        return retrofit.create(service);
    }
}
