/*
 * Registration body with email, password and the registering app's tag, which registerUser sets to
 * "MORPHEUS".
 */
package de.selbelia.morpheus.data.remote.models

class RegistrationRequest (
    var email: String? = null,
    var password: String? = null,
    var registeringApp: String? = null
)
