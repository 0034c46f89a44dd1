package ca.zenvitix.mobile.android.data.rest;

import D2.B_2;
import D2.t_2;
import D2.w_2;

import Z2.D_2;

import android.support.v4.media.session.b_2;

import androidx.annotation.Keep;

import api.ApiService;

import java.util.concurrent.TimeUnit;

public abstract class LambdaAPI {
    private static final D_2 retrofit;

    private static final w_2 httpClient;

    /**
     * Runs once, on first use of the class; the client and API built here are then shared.
     */
    static
    {
        // Build http client that adds user agent and version headers to all requests, with
        // timeouts of 35 seconds.
        w_2.b_2 httpClientBuilder = new w_2.b_2();
        // Every request gets the system http.agent value as User-Agent and a fixed X-Version
        // header.
        httpClientBuilder.a(new t_2() {
            @Override
            public B_2 a(t_2.a_2 chain) {
                // Request customization: add request headers
                return chain.b(chain.c().g()
                    .c("User-Agent", System.getProperty("http.agent"))
                    .c("X-Version", "3.1.51")
                    .b());
            }
        });
        httpClientBuilder.c(35, TimeUnit.SECONDS);
        httpClientBuilder.e(35, TimeUnit.SECONDS);
        httpClientBuilder.d(35, TimeUnit.SECONDS);
        httpClient = httpClientBuilder.b();

        // The base URL ends in a slash, so relative paths resolve beneath /1/.
        retrofit = new D_2.b_2()
            .c("https://api.service.example/1/")
            .f(httpClient)
            .a(a3.a_2.f())
            .d();

        b_2.a(retrofit.b(ApiService.class));
    }

    public static final int NONE = 0;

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
