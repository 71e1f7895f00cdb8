/*
 * Holds email, password and registering app for a registration, each defaulting to null.
 */
package de.selbelia.morpheuscomp.data.remote.models

class RegistrationRequest(var email: String? = null, var password: String? = null,
                          var registeringApp: String? = null)
