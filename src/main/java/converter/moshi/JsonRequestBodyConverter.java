package converter.moshi;

import c.g.a.s;

import f.H;
import f.z;

import g.e_2;

import i.j;

public final class JsonRequestBodyConverter<T> implements j {
    public static final z MEDIA_TYPE
            = z.a("application/json; charset=UTF-8");

    public final s<T> adapter;

    public JsonRequestBodyConverter(s<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public Object a(Object value) {
        // The adapter writes the whole value into this buffer first. The body is then built from
        // its contents with the JSON UTF-8 media type.
        e_2 buffer = new e_2();
        c.g.a.z writer = c.g.a.z.a(buffer);
        adapter.a(writer, (T) value);
        return H.a.a(MEDIA_TYPE, buffer.j());
    }
}
