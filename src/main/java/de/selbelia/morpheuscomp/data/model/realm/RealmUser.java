/*
 * Persists a user keyed by email. The two-argument constructor hashes the password through
 * PasswordEncryptionHelper before storing it, while setPassword stores whatever string it is
 * given.
 */
package de.selbelia.morpheuscomp.data.model.realm;

import android.util.Log;

import de.selbelia.morpheuscomp.util.PasswordEncryptionHelper;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public class RealmUser extends RealmObject {
    @PrimaryKey
    private String email;
    private String password;
    private Boolean hasPro;
    private Boolean isStatusAccount;

    /**
     * Both constructors start with isStatusAccount false and hasPro true, so a user created either
     * way begins with these flags.
     */
    public RealmUser() {
        setStatusAccount(false);
        setHasPro(true);
    }

    public RealmUser(String email, String password) {
        setStatusAccount(false);
        setHasPro(true);
        this.setEmail(email);

        // Hash failures are logged and rethrown unchecked, so construction aborts instead of
        // storing a plain or empty password.
        try {
            this.setPassword(PasswordEncryptionHelper.generatePasswordHash(password));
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
     * No hashing happens here: pass a value that is already hashed, because this setter skips the
     * constructor's hashing step.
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

    /**
     * Returns the isStatusAccount field; the Boolean can be null if setStatusAccount(null) was
     * called.
     */
    public Boolean getStatusAccount() {
        return isStatusAccount;
    }

    public void setStatusAccount(Boolean statusAccount) {
        isStatusAccount = statusAccount;
    }

}
