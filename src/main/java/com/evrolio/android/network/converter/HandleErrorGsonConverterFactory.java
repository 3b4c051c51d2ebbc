/*
 * Supplies Retrofit with Gson-based converters for request and response bodies, looking up one
 * Gson type adapter for the declared type and handing it, with the shared Gson, to the matching
 * converter. Responses go through a converter that first checks the server's result envelope.
 */
package com.evrolio.android.network.converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class HandleErrorGsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    public static HandleErrorGsonConverterFactory create() {
        return create(new Gson());
    }


    public static HandleErrorGsonConverterFactory create(Gson gson) {
        return new HandleErrorGsonConverterFactory(gson);
    }

    private HandleErrorGsonConverterFactory(Gson gson) {
        // Fails at construction on a null Gson, since every converter made later dereferences it.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new HandleErrorGsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The annotations are not consulted, so every body type is routed through these
        // converters.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new HandleErrorGsonResponseBodyConverter<>(gson, adapter);
    }
}
