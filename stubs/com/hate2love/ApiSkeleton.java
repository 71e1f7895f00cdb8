/*
 * Stand-in for the com.hate2love HAL helper that the generated API builds on (not served by any
 * registry): a small replacement written from the project's calls.
 */
package com.hate2love;

import com.hate2love.annotation.Endpoint;

import java.lang.reflect.ParameterizedType;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the interface T (Gson bodies, RxJava 2 results) on a base URL:
 * the one given, or T's {@link Endpoint}.
 */
public class ApiSkeleton<T> {
    protected T apiRetrofit;

    public ApiSkeleton() {
        this(null);
    }

    public ApiSkeleton(String baseUrl) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (baseUrl == null) {
            baseUrl = type.getAnnotation(Endpoint.class).value();
        }
        apiRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(type);
    }
}
