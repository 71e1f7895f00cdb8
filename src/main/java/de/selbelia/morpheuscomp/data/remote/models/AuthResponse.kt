/*
 * Carries a returned token with its person and user, each nullable.
 */
package de.selbelia.morpheuscomp.data.remote.models

data class AuthResponse(
    var token: String? = null,
    var person: Person? = null,
    var user: User? = null
)
