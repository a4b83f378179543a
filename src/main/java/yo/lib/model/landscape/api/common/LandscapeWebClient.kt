/*
 * Wraps a Retrofit service for the landscape server's like, dislike and info endpoints, decoding
 * JSON with kotlinx serialization over the shared OkHttp client. Each call runs synchronously on
 * the calling thread, so it must not be made from the Android main thread. Each method turns a
 * non-2xx response or a caught parse, I/O or security error into null, so callers can't tell those
 * cases apart.
 */
package yo.lib.model.landscape.api.common

import com.google.gson.JsonSyntaxException
import engine.core.Log2
import n.a.okhttp.OkHttpClientHolder
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import retrofit2.Retrofit
import yo.lib.model.landscape.api.common.model.ServerLandscapeInfo
import yo.lib.model.server.YoServer
import java.io.IOException

class LandscapeWebClient {
    /**
     * Built once in init. The base URL is fixed at construction, so a later change of server URL
     * needs a new client.
     */
    private val webService: LandscapeWebService

    init {
        val serializationConfig = Json {
            ignoreUnknownKeys = true // skip properties that don't fit the model
        }

        // Construction fails rather than going on without a media type for the converter.
        val mediaType = "application/json".toMediaTypeOrNull() ?: throw IllegalStateException("Required value was null.")

        val builder = Retrofit.Builder()

        val server = YoServer.geti()
        // Retrofit needs the base URL to end with a slash, so that relative endpoint paths resolve
        // under /api/.
        builder.baseUrl(server.landscapeServerUrl + "/api/")
        builder.addConverterFactory(serializationConfig.asConverterFactory(mediaType))
        // A missing shared OkHttp client aborts construction with IllegalStateException.
        val client = OkHttpClientHolder.getClient() ?: throw IllegalStateException("Required value was null.")
        builder.client(client)
        webService = builder.build().create(LandscapeWebService::class.java)
    }

    /**
     * Posts a like for shortId on behalf of the cid read from server params; the cast throws
     * before any request is made if cid is missing or is not a String. Returns the decoded
     * landscape info, or null when the response isn't successful or its body is empty.
     */
    fun like(shortId: String): ServerLandscapeInfo? {
        val server = YoServer.geti()
        val cid = server.params.get("cid") as String
        val call = webService.postLike(cid, shortId)
        Log2.info("LandscapeWebClient", "like: " + call.request().url)
        try {
            val response = call.execute()
            Log2.verbose("LandscapeWebClient", "like: resp code=%d", response.code())
            if (response.isSuccessful) {
                return response.body()
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        } catch (e: SerializationException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            Log2.error(e)
        }
        return null
    }

    /**
     * Mirrors like against the dislike endpoint, with the same cid requirement and the same
     * null-on-failure result.
     */
    fun dislike(shortId: String): ServerLandscapeInfo? {
        val server = YoServer.geti()
        val cid = server.params.get("cid") as String
        val call = webService.postDislike(cid, shortId)
        Log2.info("LandscapeWebClient", "dislike: " + call.request().url)
        try {
            val response = call.execute()
            Log2.verbose("LandscapeWebClient", "dislike: resp code=%d", response.code())
            if (response.isSuccessful) {
                return response.body()
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        } catch (e: SerializationException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            Log2.error(e)
        }
        return null
    }

    /**
     * Fetches landscape info without a cid, so it doesn't depend on server params. Failures yield
     * null as in like.
     */
    fun getInfo(shortId: String): ServerLandscapeInfo? {
        val call = webService.getInfo(shortId)
        Log2.info("LandscapeWebClient", "getInfo: " + call.request().url)
        try {
            val response = call.execute()
            Log2.verbose("LandscapeWebClient", "getInfo: resp code=%d", response.code())
            if (response.isSuccessful) {
                return response.body()
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        } catch (e: SerializationException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            Log2.error(e)
        }
        return null
    }

}
