/*
 * Checks that Gson maps both paging JSON shapes onto the one Meta class.
 */
package com.weldatra.advodroid.api

import com.google.gson.Gson
import com.weldatra.advodroid.api.model.Meta
import org.junit.Assert.assertEquals
import org.junit.Test

class MetaTest {
    @Test
    fun gsonReadsBothPagingFormats() {
        val notifications = Gson().fromJson(
            """{"current_page":2,"page_size":10,"total_records":13,"total_pages":2}""", Meta::class.java
        )
        assertEquals(listOf<Any?>(2.0, 10, 13, 2), with(notifications) { listOf(currentPage, pageSize, totalRecords, totalPages) })
        // Here page lands in currentPage and perPage in pageSize, so both spellings fill the same
        // fields.
        val reactions = Gson().fromJson("""{"page":1,"perPage":20,"totalPages":3,"totalResults":45}""", Meta::class.java)
        assertEquals(listOf<Any?>(1.0, 20, 3, 45.0), with(reactions) { listOf(currentPage, pageSize, totalPages, totalResults) })
    }
}
