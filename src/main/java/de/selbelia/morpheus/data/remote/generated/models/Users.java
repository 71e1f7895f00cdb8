/*
 * Collection wrapper that types the CollectionResourceImpl base to the remote-models User class
 * and adds no members.
 */
package de.selbelia.morpheus.data.remote.generated.models;

import com.hate2love.models.CollectionResourceImpl;

public class Users extends CollectionResourceImpl<de.selbelia.morpheus.data.remote.models.User> {
}
