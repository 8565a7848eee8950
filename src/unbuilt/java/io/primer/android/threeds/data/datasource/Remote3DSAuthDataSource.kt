/*
 * Sends the two 3-D Secure authentication calls, begin and continue, for a payment method token
 * and turns the JSON replies into typed responses. Each public call builds a POST with
 * createRequest, which adds API-version headers and serializes the body through a static
 * serializer field read by reflection. executeWithRetry sends the request through a suspending
 * wrapper over OkHttp's enqueue and applies the retry configuration. parseResponse then decodes
 * the body with the response class's static field "f". Failures reach callers as
 * InvalidUrlException, JsonEncodingException, HttpException, IOException or JsonDecodingException.
 */
package io.primer.android.threeds.data.datasource

import io.primer.android.configuration.data.model.ConfigurationData
import io.primer.android.core.data.datasource.PrimerApiVersion
import io.primer.android.core.data.datasource.toHeaderMap
import io.primer.android.core.data.error.model.APIError
import io.primer.android.core.data.network.PrimerHttpClient
import io.primer.android.core.data.network.PrimerResponse
import io.primer.android.core.data.network.exception.HttpException
import io.primer.android.core.data.network.exception.InvalidUrlException
import io.primer.android.core.data.network.exception.JsonDecodingException
import io.primer.android.core.data.network.exception.JsonEncodingException
import io.primer.android.core.data.network.extensions.isNotSuccessful
import io.primer.android.core.data.network.retry.RetryConfig
import io.primer.android.core.data.network.retry.SERVER_ERROR_STATUS_CODE_RANGE
import io.primer.android.core.data.network.retry.createNetworkErrorResponse
import io.primer.android.core.data.network.retry.reachedMaxRetries
import io.primer.android.core.data.network.retry.shouldRetry
import io.primer.android.core.data.network.utils.PrimerTimeouts
import io.primer.android.core.data.serialization.json.JSONArrayDeserializer
import io.primer.android.core.data.serialization.json.JSONArraySerializable
import io.primer.android.core.data.serialization.json.JSONArraySerializer
import io.primer.android.core.data.serialization.json.JSONDataUtils
import io.primer.android.core.data.serialization.json.JSONObjectDeserializer
import io.primer.android.core.data.serialization.json.JSONObjectSerializer
import io.primer.android.core.data.serialization.json.JSONSerializer
import io.primer.android.threeds.data.models.auth.BeginAuthDataRequest
import io.primer.android.threeds.data.models.auth.BeginAuthResponse
import io.primer.android.threeds.data.models.postAuth.BaseContinueAuthDataRequest
import io.primer.android.threeds.data.models.postAuth.PostAuthResponse
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * apiVersion is a function, not a value, so the version headers are read again each time a request
 * is built.
 */
internal class Remote3DSAuthDataSource(
    private val httpClient: PrimerHttpClient,
    private val apiVersion: () -> PrimerApiVersion,
) {

    /**
     * Posts to the continue endpoint, serializing the request with the static field "e" of
     * BaseContinueAuthDataRequest.
     */
    suspend fun continue3dsAuth(
        configuration: ConfigurationData,
        paymentMethodToken: String,
        continueAuthDataRequest: BaseContinueAuthDataRequest,
    ): PrimerResponse<PostAuthResponse> {
        // The returned client is used for the call and also for the logging and event providers
        // that executeWithRetry passes to shouldRetry.
        val client = httpClient.withTimeout(PrimerTimeouts.defaultTimeout)

        // The token is inserted without encoding, so apiUrl "X" and token "abc" give
        // "X/3ds/abc/continue".
        val url = configuration.apiUrl + "/3ds/$paymentMethodToken/continue"

        return executeWithRetry(
            client,
            createRequest(url, BaseContinueAuthDataRequest::class.java, "e", continueAuthDataRequest),
            RetryConfig(false),
            PostAuthResponse::class.java,
        )
    }

    /**
     * Same flow as continue3dsAuth, but for the auth endpoint, using the serializer field "h" of
     * BeginAuthDataRequest.
     */
    suspend fun get3dsAuthToken(
        configuration: ConfigurationData,
        paymentMethodToken: String,
        beginAuthRequest: BeginAuthDataRequest,
    ): PrimerResponse<BeginAuthResponse> {
        val client = httpClient.withTimeout(PrimerTimeouts.defaultTimeout)

        val url = configuration.apiUrl + "/3ds/$paymentMethodToken/auth"

        return executeWithRetry(
            client,
            createRequest(url, BeginAuthDataRequest::class.java, "h", beginAuthRequest),
            RetryConfig(false),
            BeginAuthResponse::class.java,
        )
    }

    // The request serializer is read by reflection from a static field of the request class.
    @Suppress("UNCHECKED_CAST")
    private fun <T> createRequest(
        url: String,
        requestClass: Class<T>,
        serializerFieldName: String,
        requestData: T,
    ): Request {
        val headers = apiVersion().toHeaderMap()
        // A string that is not a valid http or https URL fails here, before any body is serialized
        // or anything is sent.
        if (url.toHttpUrlOrNull() == null) {
            throw InvalidUrlException(url)
        }
        val builder = Request.Builder().url(url).headers(headers.toHeaders())
        val body = try {
            // A missing field throws NoSuchFieldException, and the catch below rewraps it, like
            // the type check's IllegalStateException, as JsonEncodingException.
            val field = requestClass.getDeclaredField(serializerFieldName)
            if (field.type != JSONObjectSerializer::class.java &&
                field.type != JSONArraySerializer::class.java
            ) {
                throw IllegalStateException("Serializer is not of the type JSONSerializer")
            }
            // The null receiver works only for a static field; reading an instance field this way
            // throws, and the error is wrapped as well.
            val serializer = field.get(null) as JSONSerializer<T>
            // The array branch needs requestData to implement JSONArraySerializable; otherwise the
            // cast fails and becomes a JsonEncodingException.
            val json = when (serializer) {
                is JSONObjectSerializer -> serializer.serialize(requestData).toString()
                is JSONArraySerializer<*> -> (serializer as JSONArraySerializer<JSONArraySerializable>)
                    .serialize(requestData as JSONArraySerializable).toString()
            }
            json.toRequestBody("application/json".toMediaType())
        } catch (exception: Exception) {
            throw JsonEncodingException(exception)
        }
        return builder.post(body).build()
    }

    private suspend fun <T> executeWithRetry(
        client: PrimerHttpClient,
        request: Request,
        retryConfig: RetryConfig,
        responseClass: Class<T>,
    ): PrimerResponse<T> {

        // Reassigned on each pass; the loop leaves only by break or throw, so the last response
        // received is the one parsed.
        var response: Response

        while (true) {
            response = try {
                // Suspends until OkHttp's callback fires; a transport failure arrives here as
                // IOException.
                client.okHttpClient.newCall(request).await()
            } catch (exception: IOException) {
                if (retryConfig.enabled) {
                    // When retries are enabled, a transport failure is turned into a synthetic
                    // response so that shouldRetry can judge it like any other reply.
                    createNetworkErrorResponse(request.url.toString())
                } else {
                    throw exception
                }
            }

            // When shouldRetry returns true, the same Request is sent again; this method itself
            // neither waits nor counts attempts.
            if (!response.shouldRetry(
                    retryConfig,
                    client.logProvider,
                    client.eventProvider
                )
            ) {
                if (retryConfig.enabled) {
                    if (response.isNotSuccessful()) {
                        val retriesCount = retryConfig.retryCount
                        // 1001 marks a response created for a network failure
                        val errorMessage = when {
                            // The branch order sets precedence: a 503 after the last allowed retry
                            // reports "Reached maximum retries", not the server error, and a 4xx
                            // gets an empty detail.
                            retryConfig.reachedMaxRetries() -> {
                                "Reached maximum retries (${retryConfig.maxRetries})."
                            }

                            response.code == 1001 -> {
                                "Network error."
                            }

                            response.code in SERVER_ERROR_STATUS_CODE_RANGE -> {
                                "Server error: ${response.code}."
                            }

                            else -> ""
                        }
                        client.logError(
                            "Failed after $retriesCount retries.\n$errorMessage"
                        )

                        // A synthetic network response is rethrown as IOException, matching the
                        // type seen when retries are off; real replies become HttpException
                        // carrying the parsed APIError.
                        throw if (response.code == 1001) {
                            IOException("Failed after $retriesCount retries.\n$errorMessage")
                        } else {
                            HttpException(
                                response.code,
                                APIError.fromResponse(response)
                            )
                        }
                    }
                    // A success is logged only when at least one retry happened before it.
                    if (retryConfig.retryCount > 0) {
                        val errorMessage = "Request succeeded after ${
                        retryConfig.retryCount
                        } retries. Status code: ${response.code}"
                        client.logInfo(errorMessage)
                    }
                    break
                } else {
                    // Without retries, any unsuccessful status fails at once and a successful one
                    // ends the loop.
                    if (response.isNotSuccessful()) {
                        // Handle API error
                        throw HttpException(
                            response.code,
                            APIError.fromResponse(response)
                        )
                    }
                    break
                }
            }
        }

        return parseResponse(response, responseClass)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> parseResponse(
        response: Response,
        responseClass: Class<T>
    ): PrimerResponse<T> {
        return try {
            val responseBody = response.body
            val responseHeaders = response.headers.toMultimap()
            // A missing body is read as "{}", so it takes the object branch; string() consumes the
            // whole stream.
            val body = responseBody?.string() ?: "{}"
            val jsonData = JSONDataUtils.parseJsonData(body)
            val data = when (jsonData) {
                is JSONDataUtils.JSONData.JSONObjectData -> {
                    // The body text is already held in memory, so closing here releases the
                    // connection before the reflective decoding.
                    responseBody?.close()

                    // The response class must expose a static field "f" typed exactly as
                    // JSONObjectDeserializer for object replies.
                    val field = responseClass.getDeclaredField("f")
                    if (field.type != JSONObjectDeserializer::class.java) {
                        throw IllegalStateException("Deserializer is not of the type JSONObjectDeserializer")
                    }

                    val deserializer = field.get(null) as JSONObjectDeserializer<T>

                    deserializer.deserialize(jsonData.jsonObject)
                }

                is JSONDataUtils.JSONData.JSONArrayData -> {
                    responseBody?.close()

                    val field = responseClass.getDeclaredField("f")
                    // The same field "f" must be a JSONArrayDeserializer for array replies, so a
                    // response class handles only one JSON shape.
                    if (field.type == JSONArrayDeserializer::class.java) {
                        val deserializer = field.get(
                            null
                        ) as JSONArrayDeserializer<T>
                        deserializer.deserialize(jsonData.jsonArray)
                    } else {
                        throw IllegalStateException(
                            "Deserializer is not of the type JSONArrayDeserializer"
                        )
                    }
                }
            }

            // Header names map to lists of values, which keeps repeated headers.
            PrimerResponse(data, responseHeaders)
        } catch (exception: Exception) {
            // JSON syntax errors, reflection failures and deserializer errors all reach the caller
            // as JsonDecodingException.
            throw JsonDecodingException(exception)
        }
    }

    /**
     * Bridges OkHttp's asynchronous enqueue to a suspend call, so the caller's thread is not
     * blocked while the request runs.
     */
    private suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->
        enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(e)
            }

            override fun onResponse(call: Call, response: Response) {
                continuation.resume(response)
            }
        })

        // Cancelling the coroutine cancels the in-flight OkHttp call, so an abandoned request does
        // not keep running.
        continuation.invokeOnCancellation {
            cancel()
        }
    }
}
