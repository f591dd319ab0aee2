package com.cyvotia.inapp.network.mappers

/** How in-app requests are authorized, as the server configuration says. */
internal abstract class AuthorizationType
