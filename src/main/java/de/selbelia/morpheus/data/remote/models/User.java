/*
 * Empty subclass that places the generated User model in the remote-models package with identical
 * members.
 */
package de.selbelia.morpheus.data.remote.models;

public class User extends de.selbelia.morpheus.data.remote.generated.models.User {
}
