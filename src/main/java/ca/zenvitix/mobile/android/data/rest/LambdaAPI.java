package ca.zenvitix.mobile.android.data.rest;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import androidx.annotation.Keep;

import api.ApiService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class LambdaAPI {
    private static final Retrofit retrofit;

    private static final OkHttpClient httpClient;

    public static final ApiService api;

    /**
     * Runs once, on first use of the class; the client and API built here are then shared.
     */
    static
    {
        // Build http client that adds user agent and version headers to all requests, with
        // timeouts of 35 seconds.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Every request gets the system http.agent value (empty where it is unset) as User-Agent and
        // a fixed X-Version header.
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Request customization: add request headers
                return chain.proceed(chain.request().newBuilder()
                    .header("User-Agent", System.getProperty("http.agent", ""))
                    .header("X-Version", "3.1.51")
                    .build());
            }
        });
        httpClientBuilder.connectTimeout(35, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(35, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(35, TimeUnit.SECONDS);
        httpClient = httpClientBuilder.build();

        // The base URL (system property lambda.api.url, else the default here) ends in a slash, so
        // relative paths resolve beneath /1/.
        retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("lambda.api.url", "https://api.service.example/1/"))
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

        api = retrofit.create(ApiService.class);
    }

    @Keep public static final class
    Error
    {
        public String errorType;
        public String errorMessage;

        /**
         * Defaults are used for any field not overwritten.
         */
        public
        Error()
        {
            errorType = "BadResponse";
            errorMessage = "Unexpected response";
        }

        public
        Error(String errorType, String errorMessage)
        {
            this.errorType = errorType;
            this.errorMessage = errorMessage;
        }
    }
}
