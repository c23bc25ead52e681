/*
 * Checks MoshiConverterFactory as a Retrofit converter factory: response bodies become app types,
 * request bodies are written as UTF-8 JSON, and the three constructor flags change what is read
 * and written. retrofit uses the factory's create() over a plain Moshi for ThemeResponse. flags()
 * wraps a Moshi that carries Adapters, with lenient, nullSafe and nulls given explicitly. read and
 * write pass an annotation array into the converter methods, just as Retrofit passes a method's
 * annotations.
 */
package converter.moshi

import com.dortanix.themes.root.network.data.InternalAd
import com.dortanix.themes.root.network.data.Theme
import com.dortanix.themes.root.network.data.ThemeResponse
import com.squareup.moshi.*
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Upper is a JsonQualifier, so Moshi picks the adapters marked with it; Plain is not one, and the
 * test expects it to be dropped before adapter lookup.
 */
@JsonQualifier annotation class Upper
annotation class Plain

class Head(val s: String)

class Adapters {
    @ToJson fun to(@Upper s: String) = s.uppercase()
    @FromJson @Upper fun from(s: String) = s.lowercase()
    /**
     * Reads the array's first string and returns without ending the array, so the converter's
     * check that the document was fully consumed fails.
     */
    @FromJson fun head(r: JsonReader) = r.beginArray().let { Head(r.nextString()) }
}

@RunWith(RobolectricTestRunner::class)
class MoshiConverterTest {
    private val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1/")
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build())).build()
    private val moshi = Moshi.Builder().add(Adapters()).build()

    private fun body(json: String) = ResponseBody.create(null, json)
    private fun flags(lenient: Boolean = false, nullSafe: Boolean = false, nulls: Boolean = false) =
        MoshiConverterFactory(moshi, lenient, nullSafe, nulls)
    private fun read(f: Converter.Factory, type: Type, json: String, a: Array<Annotation> = arrayOf()) =
        f.responseBodyConverter(type, a, retrofit)!!.convert(body(json))
    @Suppress("UNCHECKED_CAST")
    private fun write(f: Converter.Factory, type: Type, value: Any?, a: Array<Annotation> = arrayOf()) =
        (f.requestBodyConverter(type, a, arrayOf(), retrofit) as Converter<Any?, RequestBody>).convert(value)!!
    private fun RequestBody.text() = Buffer().also { writeTo(it) }.readUtf8()

    /**
     * Exists only to carry the two annotations that the request body test reads by reflection.
     */
    @Upper @Plain fun marked() {}

    @Test
    fun readsThemeResponseWithOrWithoutBomAndNothingAfter() {
        val json = """{"results":[{"id":5,"store_link":"s","thumbnail":"t","icon":"i",
            "account_internal_ads":[{"id":1,"destination_url":"d","text":"x","image":"m"}]}]}"""
        val expected = ThemeResponse(listOf(Theme(5, "s", "t", "i", listOf(InternalAd(1, "d", "x", "m")))))
        val converter = retrofit.responseBodyConverter<ThemeResponse>(ThemeResponse::class.java, arrayOf())
        assertEquals(expected, converter.convert(body(json)))
        // A leading byte order mark is skipped, but any content after the document makes the
        // conversion throw.
        assertEquals(expected, converter.convert(body("\uFEFF" + json)))
        assertThrows(Exception::class.java) { converter.convert(body("$json {}")) }
        // The adapter reads one array element: the rest of the document is left unread.
        assertThrows(JsonDataException::class.java) { read(flags(), Head::class.java, """["a","b"]""") }
    }

    @Test
    fun requestBodyIsUtf8JsonAndOnlyQualifiersReachTheAdapter() {
        val a = javaClass.getDeclaredMethod("marked").annotations
        val request = write(flags(), String::class.java, "abc", a)
        assertEquals("application/json; charset=UTF-8", request.contentType().toString())
        assertEquals("\"ABC\"", request.text())
        assertEquals("abc", read(flags(), String::class.java, "\"ABC\"", a))
    }

    @Test
    fun flagsChangeWhatIsReadAndWritten() {
        val int = Int::class.javaPrimitiveType!!
        val theme = ThemeResponse::class.java
        // Unquoted names throw JsonEncodingException unless lenient is set; lenient also lets NaN
        // be written instead of rejected.
        assertThrows(JsonEncodingException::class.java) { read(flags(), theme, "{results:[]}") }
        assertEquals(ThemeResponse(listOf()), read(flags(lenient = true), theme, "{results:[]}"))
        assertThrows(IllegalArgumentException::class.java) { write(flags(), Double::class.java, Double.NaN) }
        assertEquals("NaN", write(flags(lenient = true), Double::class.java, Double.NaN).text())
        // nullSafe turns JSON null into a null result even for primitive int, and writes a null
        // value as null.
        assertThrows(JsonDataException::class.java) { read(flags(), int, "null") }
        assertNull(read(flags(nullSafe = true), int, "null"))
        assertEquals("null", write(flags(nullSafe = true), int, null).text())
        // By default the null results field is left out; with nulls set it is written as null.
        assertEquals("{}", write(flags(), theme, ThemeResponse(null)).text())
        assertEquals("{\"results\":null}", write(flags(nulls = true), theme, ThemeResponse(null)).text())
    }
}
