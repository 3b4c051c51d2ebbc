/*
 * Turns a response body into the requested type only after checking it as a BaseResult envelope. A
 * failed envelope becomes an ApiException carrying its code and message; otherwise the same text
 * is parsed again with the type adapter.
 */
package com.evrolio.android.network.converter;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.evrolio.android.util.Logger;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.result.BaseResult;

import retrofit2.Converter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class HandleErrorGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final Gson mGson;
    private final TypeAdapter<T> adapter;


    /**
     * 先用BaseResult类解析，如果结果有错误，则抛出ApiException，否则用T解析
     */
    public HandleErrorGsonResponseBodyConverter(Gson mGson, TypeAdapter<T> adapter) {
        this.mGson = mGson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the body, so the text is kept in a variable and reused for both
        // parses.
        String response = value.string();
        Logger.debug("http_response", response);
        BaseResult baseResult = mGson.fromJson(response, BaseResult.class);
        Logger.debug("sss_exception",baseResult.getClass().toString());

        // When isType is false the body is closed before throwing, because the try/finally below
        // is not reached on this path.
        if (!baseResult.isType()) {
            value.close();
            throw new ApiException(baseResult.getCode(),baseResult.getMsg());
        }
        // The Content-Type charset, defaulting to UTF-8, turns the stored text back into bytes and
        // reads them.
        MediaType contentType = value.contentType();
        Charset charset = contentType != null ? contentType.charset(UTF_8) : UTF_8;
        InputStream inputStream = new ByteArrayInputStream(response.getBytes(charset));
        Reader reader = new InputStreamReader(inputStream, charset);
        JsonReader jsonReader = mGson.newJsonReader(reader);
        try {
            return adapter.read(jsonReader);
        } finally {
            // Closing in finally releases the body even when the adapter throws on malformed JSON.
            value.close();
        }
    }


}
