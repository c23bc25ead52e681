package converter.moshi;

import c.g.a.s;
import c.g.a.v;

import com.squareup.moshi.JsonDataException;

import f.K;

import g.g_2;
import g.h_2;

import i.j;

public final class JsonResponseBodyConverter<T> implements j {
    public static final h_2 UTF8_BOM = h_2.b.a("EFBBBF");

    public final s<T> adapter;

    public JsonResponseBodyConverter(s<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public Object a(Object value) {
        K body = (K) value;
        g_2 source = body.g();
        try {
            // Check for a UTF-8 BOM and consume it before parsing.
            if (source.a(0L, UTF8_BOM)) {
                source.skip(UTF8_BOM.f());
            }

            // Reading starts after any BOM, so the adapter sees the first JSON byte.
            v reader = v.a(source);
            T result = adapter.a(reader);
            // Any content left after the first value is rejected rather than silently ignored.
            if (reader.p() != v.b_2.END_DOCUMENT) {
                throw new JsonDataException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // Closed on every path, including adapter failures and the trailing-content error.
            body.close();
        }
    }
}
