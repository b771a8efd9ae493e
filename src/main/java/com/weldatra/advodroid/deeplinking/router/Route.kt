/*
 * Each route's path is the segment RouteHelper writes after the base.
 */
package com.weldatra.advodroid.deeplinking.router

/** The screens that app links name. */
class Route {
    enum class RouteType(val path: String) { EXPLORE("explore") }
}
