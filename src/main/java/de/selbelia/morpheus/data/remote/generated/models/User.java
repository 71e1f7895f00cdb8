package de.selbelia.morpheus.data.remote.generated.models;

import com.hate2love.annotation.Collection;
import com.hate2love.models.HALModel;

/**
 * Links this model to Users, its collection type.
 */
@Collection(Users.class)
public class User extends HALModel {

    protected String id;
    protected String email;
    /**
     * The store products the user owns, e.g. "morpheus_pro". Null when the JSON omits it.
     */
    protected String[] appStoreProducts;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String[] getAppStoreProducts() {
        return appStoreProducts;
    }

    public void setAppStoreProducts(String[] appStoreProducts) {
        this.appStoreProducts = appStoreProducts;
    }
}
