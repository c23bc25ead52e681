/*
 * Supplies Retrofit with JSON converters backed by one Moshi instance: for each type it asks Moshi
 * for an adapter keyed by the type and its JSON qualifier annotations, wraps it according to the
 * flags, and hands it to a request or response converter. Both converter methods always return a
 * converter and never null, so no type falls through to a later factory. The flags are fixed at
 * construction and shared by every converter this factory makes.
 */
package converter.moshi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonQualifier;
import com.squareup.moshi.Moshi;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A {@linkplain Converter.Factory converter factory} which uses Moshi to
 * read and write JSON. It assumes that it can handle all types.
 */
public final class MoshiConverterFactory extends Converter.Factory {

    public final Moshi moshi;
    public final boolean lenient;
    public final boolean nullSafe;
    public final boolean serializeNulls;

    /** Creates an instance using {@code moshi} for conversion, with every flag off. */
    public static MoshiConverterFactory create(Moshi moshi) {
        return new MoshiConverterFactory(moshi, false, false, false);
    }

    public MoshiConverterFactory(Moshi moshi, boolean lenient, boolean nullSafe,
            boolean serializeNulls) {
        this.moshi = moshi;
        this.lenient = lenient;
        this.nullSafe = nullSafe;
        this.serializeNulls = serializeNulls;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only annotations marked as JSON qualifiers take part in the lookup, so Retrofit's own
        // method annotations do not change which adapter Moshi picks.
        JsonAdapter<?> finalAdapter = moshi.adapter(type, jsonQualifiers(annotations), null);
        // The wrappers apply in a fixed order, lenient then null-safe then serialize-nulls, each
        // wrapping the adapter produced by the step before.
        if (lenient) {
            finalAdapter = finalAdapter.lenient();
        }
        if (nullSafe) {
            finalAdapter = finalAdapter.nullSafe();
        }
        if (serializeNulls) {
            finalAdapter = finalAdapter.serializeNulls();
        }

        return new JsonResponseBodyConverter<>(finalAdapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        // Qualifiers come from the parameter annotations alone; the method annotations are not
        // consulted on the request side.
        JsonAdapter<?> finalAdapter = moshi.adapter(type, jsonQualifiers(parameterAnnotations), null);
        if (lenient) {
            finalAdapter = finalAdapter.lenient();
        }
        if (nullSafe) {
            finalAdapter = finalAdapter.nullSafe();
        }
        if (serializeNulls) {
            finalAdapter = finalAdapter.serializeNulls();
        }

        return new JsonRequestBodyConverter<>(finalAdapter);
    }

    /** Collects the annotations whose type is itself marked as a JSON qualifier. */
    public static Set<? extends Annotation> jsonQualifiers(Annotation[] annotations) {
        // The set is created lazily, so the common case with no qualifiers returns the empty set
        // without allocating; for example, three annotations of which one is a qualifier yield a
        // one-element set, kept in array order.
        Set<Annotation> result = null;
        for (Annotation annotation : annotations) {
            if (annotation.annotationType().isAnnotationPresent(JsonQualifier.class)) {
                if (result == null) result = new LinkedHashSet<>();
                result.add(annotation);
            }
        }
        return result != null
                ? Collections.unmodifiableSet(result)
                : Collections.<Annotation>emptySet();
    }
}
