package com.weldatra.advodroid.job

import javax.inject.Inject
import javax.inject.Singleton

/** The app's background API job queue, injected into the screens that hand it work; it holds none yet. */
@Singleton
class ApiJobManagerHandler @Inject constructor()
