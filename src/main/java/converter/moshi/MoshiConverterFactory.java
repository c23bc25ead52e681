package converter.moshi;

import c.g.a.G;
import c.g.a.s;
import c.g.a.u;

import f.H;
import f.K;

import i.J;
import i.j;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A {@linkplain j.a_2 converter factory} which uses Moshi to
 * read and write JSON. It assumes that it can handle all types.
 */
public final class MoshiConverterFactory extends j.a_2 {

    public final G moshi;
    public final boolean lenient;
    public final boolean nullSafe;
    public final boolean serializeNulls;

    public MoshiConverterFactory(G moshi, boolean lenient, boolean nullSafe,
            boolean serializeNulls) {
        this.moshi = moshi;
        this.lenient = lenient;
        this.nullSafe = nullSafe;
        this.serializeNulls = serializeNulls;
    }

    @Override
    public j<K, ?> a(
            Type type, Annotation[] annotations, J retrofit) {
        final s<?> adapter = moshi.a(type, jsonQualifiers(annotations), null);

        s<?> finalAdapter = adapter;
        // Each enabled flag wraps the result of the previous step, so this order fixes the
        // wrapping order. The request method repeats the same sequence and must stay in step with
        // this one.
        if (lenient) {
            finalAdapter = finalAdapter.b();
        }
        if (nullSafe) {
            finalAdapter = finalAdapter.a();
        }
        if (serializeNulls) {
            finalAdapter = finalAdapter.d();
        }

        return new JsonResponseBodyConverter<>(finalAdapter);
    }

    @Override
    public j<?, H> a(
            Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, J retrofit) {
        // Only parameter annotations supply qualifiers here; methodAnnotations is never consulted.
        final s<?> adapter = moshi.a(type, jsonQualifiers(parameterAnnotations), null);

        s<?> finalAdapter = adapter;
        if (lenient) {
            finalAdapter = finalAdapter.b();
        }
        if (nullSafe) {
            finalAdapter = finalAdapter.a();
        }
        if (serializeNulls) {
            finalAdapter = finalAdapter.d();
        }

        return new JsonRequestBodyConverter<>(finalAdapter);
    }

    /** Collects the annotations whose type is itself marked as a JSON qualifier. */
    public static Set<? extends Annotation> jsonQualifiers(Annotation[] annotations) {
        // Stays null until a qualifier is found, so the no-qualifier case allocates nothing and
        // returns the shared empty set. An empty array gives the empty set.
        Set<Annotation> result = null;
        for (Annotation annotation : annotations) {
            if (annotation.annotationType().isAnnotationPresent(u.class)) {
                if (result == null) result = new LinkedHashSet<>();
                // LinkedHashSet keeps annotation order and drops equal duplicates. The caller
                // receives an unmodifiable view.
                result.add(annotation);
            }
        }
        return result != null
                ? Collections.unmodifiableSet(result)
                : Collections.<Annotation>emptySet();
    }
}
