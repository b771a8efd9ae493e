/*
 * Holds pagination metadata parsed by Gson, which accepts either the snake_case key or the
 * alternate camelCase key for page, size and total pages.
 */
package com.weldatra.advodroid.api.model

import com.google.gson.annotations.SerializedName

/**
 * Because currentPage and totalResults are Any?, Gson stores whatever JSON type arrives, such as a
 * number or a string.
 */
data class Meta(
    @SerializedName("current_page", alternate = ["page"])
    val currentPage: Any? = null,
    @SerializedName("page_size", alternate = ["perPage"])
    val pageSize: Int,
    @SerializedName("total_records")
    val totalRecords: Int,
    @SerializedName("total_pages", alternate = ["totalPages"])
    val totalPages: Int,
    @SerializedName("totalResults")
    val totalResults: Any? = null
)
