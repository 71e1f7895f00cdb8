/*
 * Authentication reply holding the issued token plus the person and user records.
 */
package de.selbelia.morpheus.data.remote.models

data class AuthResponse (
    var token : String? = null,
    var person : Person? = null,
    var user : User? = null
)
