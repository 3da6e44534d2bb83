/*
 * Retrofit converter factory that parses response bodies with Gson through a lenient JsonReader,
 * so answers that are not strict JSON can still be read into the requested type. It supplies
 * response conversion only; request bodies are left to other factories.
 */
package com.nornerex.webapp.mvp.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 宽松解析返回的 JSON
 */
public class LenientGsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    private LenientGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static LenientGsonConverterFactory create(Gson gson) {
        return new LenientGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once, when the converter is made, and reused for every body it
        // converts.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws java.io.IOException {
                try {
                    JsonReader reader = gson.newJsonReader(body.charStream());
                    reader.setLenient(true);
                    return adapter.read(reader);
                } finally {
                    // The body is closed even when parsing throws, so the connection is released.
                    body.close();
                }
            }
        };
    }
}
