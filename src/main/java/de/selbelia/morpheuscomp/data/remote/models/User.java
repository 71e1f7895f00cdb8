package de.selbelia.morpheuscomp.data.remote.models;

/**
 * User
 * <p>
 * The user entity represents a single user within the MoMo system.
 * Local representation.
 */
public class User extends de.selbelia.morpheus.data.remote.generated.models.User {
}
