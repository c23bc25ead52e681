/*
 * Parses a response body into a value with a Moshi adapter, skipping a leading UTF-8 byte-order
 * mark and requiring that nothing but whitespace follows the value; the body is closed whether
 * parsing succeeds or throws.
 */
package converter.moshi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;

import com.squareup.moshi.JsonDataException;

import java.io.IOException;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.ByteString;

import retrofit2.Converter;

public final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public static final ByteString UTF8_BOM = ByteString.decodeHex("EFBBBF");

    public final JsonAdapter<T> adapter;

    public JsonResponseBodyConverter(JsonAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        BufferedSource source = body.source();
        try {
            // Check for a UTF-8 BOM and consume it before parsing.
            if (source.rangeEquals(0L, UTF8_BOM)) {
                source.skip(UTF8_BOM.size());
            }

            JsonReader reader = JsonReader.of(source);
            T result = adapter.fromJson(reader);
            // Trailing content, such as the second object in {}{}, makes peek return a token other
            // than END_DOCUMENT, so the call fails instead of returning only the first value.
            if (reader.peek() != JsonReader.Token.END_DOCUMENT) {
                throw new JsonDataException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            body.close();
        }
    }
}
