package de.selbelia.morpheuscomp.data.remote.generated.models;

import com.hate2love.models.CollectionResourceImpl;

/**
 * User
 * <p>
 * The user entity represents a single user within the MoMo system.
 *
 */
public class Users extends CollectionResourceImpl<de.selbelia.morpheuscomp.data.remote.models.User> {

}
