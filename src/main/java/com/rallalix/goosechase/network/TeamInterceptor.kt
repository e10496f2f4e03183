/*
 * Adds the id of the team stored in PreferencesHelper as an X-Team header to every outgoing
 * request.
 */
package com.rallalix.goosechase.network

import android.util.Log
import com.rallalix.goosechase.utils.PreferencesHelper
import okhttp3.Interceptor
import okhttp3.Response

class TeamInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val selectedTeam = PreferencesHelper.selectedTeam

        val newRequestBuilder = originalRequest.newBuilder()
        // With no team selected, the safe call gives null and toString sends the text "null" as
        // the header.
        newRequestBuilder.addHeader("X-Team", selectedTeam?.id.toString())

        Log.d("TeamInterceptor", "Team added to request: $selectedTeam")

        val newRequest = newRequestBuilder.build()
        return chain.proceed(newRequest)
    }

}
