package de.selbelia.morpheuscomp.data.remote.generated.models;

import com.hate2love.models.CollectionResourceImpl;

/**
 * Person
 * <p>
 * A physical or virtual person with some connection to the system.
 *
 */
public class Persons extends CollectionResourceImpl<de.selbelia.morpheuscomp.data.remote.models.Person> {

}
