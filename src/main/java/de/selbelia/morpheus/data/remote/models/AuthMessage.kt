/*
 * Request body carrying login credentials, an optional existing token and an alias.
 */
package de.selbelia.morpheus.data.remote.models

data class AuthMessage(
    var email: String? = null,
    var password: String? = null,
    var authToken: String? = null,
    var alias: String? = null
)
