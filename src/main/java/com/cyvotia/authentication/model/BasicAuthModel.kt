/*
 * An immutable pair of a user connection id and an optional, nullable owner token.
 */
package com.cyvotia.authentication.model

data class BasicAuthModel(
    val userConnectionId: String,
    val ownerToken: String?
)
