/*
 * Persists a user account as a Realm object keyed by email, with a password value and two flags.
 * The two-argument constructor passes the given password through
 * PasswordEncryptionHelper.generatePasswordHash and stores the result.
 */
package de.selbelia.morpheus.data.model.realm;

import android.util.Log;

import de.selbelia.morpheuscomp.util.PasswordEncryptionHelper;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public class RealmUser extends RealmObject {

    /**
     * Email is the primary key, so two users cannot share one email in the same Realm.
     */
    @PrimaryKey
    private String email;
    private String password;
    private Boolean hasPro;
    private Boolean isStatusAccount;

    /**
     * Both constructors start the Boolean flags at false, so a new user never has null flags; the
     * setters still accept null.
     */
    public RealmUser() {
        this.isStatusAccount = false;
        this.hasPro = false;
    }

    public RealmUser(String email, String password) {
        this.isStatusAccount = false;
        this.hasPro = false;

        this.email = email;
        try {
            // Either checked failure from the helper is logged and rethrown unchecked, so
            // construction fails instead of leaving password null.
            this.password = PasswordEncryptionHelper.generatePasswordHash(password);
        } catch (NoSuchAlgorithmException e) {
            Log.e("RealmUser", "The password could not be encrypted because of a missing algorithm.", e);
            throw new RuntimeException("The password could not be encrypted because of a missing algorithm.", e);
        } catch (InvalidKeySpecException e) {
            Log.e("RealmUser", "The password could not be encrypted because of an invalid key specification.", e);
            throw new RuntimeException("The password could not be encrypted because of an invalid key specification.", e);
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores its argument as given, without the hashing the constructor applies.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getHasPro() {
        return hasPro;
    }

    public void setHasPro(Boolean hasPro) {
        this.hasPro = hasPro;
    }

    public Boolean getStatusAccount() {
        return isStatusAccount;
    }

    public void setStatusAccount(Boolean statusAccount) {
        this.isStatusAccount = statusAccount;
    }
}
