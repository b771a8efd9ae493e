/*
 * Example: EXPLORE with id 42 gives the base plus "explore/42"; a null id gives "explore" alone.
 */
package com.weldatra.advodroid.deeplinking.router

/** Builds app links: advodroid://app/<route>[/<id>]. */
object RouteHelper {
    private const val BASE = "advodroid://app/"

    @JvmStatic
    fun constructPath(type: Route.RouteType, id: String?): String = BASE + type.path + (id?.let { "/$it" } ?: "")
}
