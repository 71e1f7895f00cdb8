package de.selbelia.morpheus.data.remote.generated.models;

import com.hate2love.annotation.Collection;
import com.hate2love.models.HALModel;

/**
 * Links this model to Persons, its collection type.
 */
@Collection(Persons.class)
public class Person extends HALModel {
}
