package com.weldatra.advodroid.api.model

/** One page of a post's reactions (likes), with the reactions API's camelCase paging Meta. */
class ReactionsResponse(val data: List<Reaction>, val meta: Meta) {
    /** A like: who gave it. */
    class Reaction(val userId: String, val name: String?)
}
