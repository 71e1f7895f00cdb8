/*
 * Holds optional login or token credentials plus an alias, each defaulting to null.
 */
package de.selbelia.morpheuscomp.data.remote.models

data class AuthMessage(
    var email: String? = null,
    var password: String? = null,
    var authToken: String? = null,
    var alias: String? = null
)
