/*
 * Basic authorization; message calls are skipped until basicAuthModel is set.
 */
package com.cyvotia.inapp.network.mappers

import com.cyvotia.authentication.model.BasicAuthModel

internal class BasicAuthorizationType(
    var basicAuthModel: BasicAuthModel? = null
) : AuthorizationType()
