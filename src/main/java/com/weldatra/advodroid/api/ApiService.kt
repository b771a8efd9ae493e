/*
 * Declares the backend's REST calls for Retrofit, the classes Gson reads their JSON into, and the
 * Hilt module that provides one ApiService to the app. Calls that return a parsed body throw
 * HttpException on a non-2xx status, while those returning Response<Unit> report it through
 * isSuccessful, so callers handle each form in its own way.
 */
package com.weldatra.advodroid.api

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.weldatra.advodroid.R
import com.weldatra.advodroid.api.model.Meta
import com.weldatra.advodroid.api.model.ReactionsResponse
import com.weldatra.advodroid.api.model.feed.ContentChannelInfo
import com.weldatra.advodroid.notificationcenter.models.NotificationDataModel
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's REST API. */
interface ApiService {
    /** One page of a notification tab (messages, activities or archived), filtered by query. */
    @GET("notifications")
    suspend fun getNotifications(
        @Query("type") type: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("query") query: String?
    ): NotificationsResponse

    /** Applies an EditActionType by name (READ, MUST, ARCHIVE, UNARCHIVE) to the ids. */
    @POST("notifications/actions")
    suspend fun applyNotificationAction(@Body request: NotificationActionRequest): Response<Unit>

    @GET("feeds/{id}/channels")
    suspend fun getChannels(@Path("id") feedId: String): ChannelsResponse

    /**
     * Paged by page number only; the size of a page is left to the server.
     */
    @GET("feeds/{id}/reactions")
    suspend fun getReactions(@Path("id") feedId: String, @Query("page") page: Int): ReactionsResponse

    /** 2xx when flagged, 409 when the post was flagged already. */
    @POST("feeds/{id}/flag")
    suspend fun flagFeed(@Path("id") feedId: String): Response<Unit>
}

/**
 * meta carries the page count at which NotificationPagingSource stops asking for more.
 */
class NotificationsResponse(val data: List<NotificationResponse>, val meta: Meta)

/** A notification as the server sends it; labels carry a status word that the app colours. */
class NotificationResponse(
    val id: String,
    val key: String?,
    val title: String?,
    val subtitle: String?,
    val caption: String?,
    val body: String?,
    val avatar: NotificationDataModel.Avatar?,
    @SerializedName("is_read") val isRead: Boolean,
    val link: String?,
    val labels: List<Label>?
) {
    /**
     * group is the key a card groups its labels under; a null or unknown status gets the
     * label_other colour.
     */
    class Label(val group: String, val text: String, val status: String?)
}

/**
 * action is an EditActionType's name, so renaming a constant changes what the server receives.
 */
class NotificationActionRequest(val ids: List<String>, val action: String)

class ChannelsResponse(val data: List<ContentChannelInfo>)

/** Builds the API client against the base URL setting (R.string.api_base_url). */
@Module
@InstallIn(SingletonComponent::class)
object NetModule {
    /**
     * Singleton, so every injection shares one client; Retrofit rejects a base URL that does not
     * end in a slash.
     */
    @Provides
    @Singleton
    fun provideApiService(@ApplicationContext context: Context): ApiService = Retrofit.Builder()
        .baseUrl(context.getString(R.string.api_base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
