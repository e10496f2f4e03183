/*
 * Builds one shared OkHttp client and Retrofit instance and hands out lazily created service
 * proxies, so every API call passes through the same logging, location and team interceptors.
 */
package com.rallalix.goosechase.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    // The system property goosechase.baseUrl points the app at another backend, e.g. the stand-in.
    private val BASE_URL = System.getProperty("goosechase.baseUrl", "https://event-backend.example/api/")

    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    /**
     * Interceptors run in the order added, so the logger records requests before the location and
     * team headers are attached.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .addInterceptor(LocationInterceptor())
        .addInterceptor(TeamInterceptor())
        .build()

    /**
     * Built on first service access; Retrofit rejects a base URL lacking a trailing slash, so an
     * overriding goosechase.baseUrl must end with one.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val team: TeamApiService by lazy {
        retrofit.create(TeamApiService::class.java)
    }

    val mission: MissionApiService by lazy {
        retrofit.create(MissionApiService::class.java)
    }

    val teamMission: TeamMissionApiService by lazy {
        retrofit.create(TeamMissionApiService::class.java)
    }

    val missionResponse: MissionResponseApiService by lazy {
        retrofit.create(MissionResponseApiService::class.java)
    }

    val encounter: EncounterApiService by lazy {
        retrofit.create(EncounterApiService::class.java)
    }
}
