/*
 * Turns a service interface into a Retrofit client: each create call builds its own OkHttpClient
 * with the header interceptor followed by the logging interceptor, and reads and writes bodies
 * through one shared Json instance. Every per-service factory in this package calls create, so a
 * change to this chain or to the JSON setup reaches all of those services.
 */
package com.brivirio.billiard.core.network.factory

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.network.interceptor.HeaderConfig
import com.brivirio.billiard.core.network.interceptor.HeaderInterceptor
import com.brivirio.billiard.core.network.logging.splitHttpLogMessage
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object RetrofitFactory {

    /**
     * Parsing is lenient: unknown fields are skipped, nulls and unknown enum values fall back to
     * defaults, and default values are still written out when encoding.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        isLenient = true
        encodeDefaults = true
    }

    fun <T> create(
        serviceClass: Class<T>,
        baseUrl: String,
        enableHttpLog: Boolean,
        headerConfig: HeaderConfig
    ): T {

        val logger = createHttpLoggingInterceptor(
            enabled = enableHttpLog,
            logger = { message ->
                // Long messages are logged in numbered parts
                val parts = splitHttpLogMessage(message)
                parts.forEachIndexed { index, part ->
                    val formatted = if (parts.size == 1) part
                        else "part=${index + 1}/${parts.size}\n$part"
                    // A message split into three parts logs its second part as "part=2/3", a
                    // newline and then its text; a single part is logged with no prefix.
                    AppLogger.d("HTTP", formatted)
                }
            }
        )

        val headerInterceptor = HeaderInterceptor(headerConfig)

        // The header interceptor is added first, so the logger sees each request after those
        // headers have been set.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(headerInterceptor)
            .addInterceptor(logger)
            .build()

        val contentType = "application/json".toMediaType()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(json.asConverterFactory(contentType))
            .build()
            .create(serviceClass)
    }
}

fun createHttpLoggingInterceptor(
    enabled: Boolean,
    logger: HttpLoggingInterceptor.Logger = HttpLoggingInterceptor.Logger { message ->
        AppLogger.d("HTTP", message)
    }
): HttpLoggingInterceptor = HttpLoggingInterceptor(logger).apply {
    // When logging is disabled, the interceptor stays in the chain, but level NONE makes it log
    // nothing.
    level = if (enabled) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
}
