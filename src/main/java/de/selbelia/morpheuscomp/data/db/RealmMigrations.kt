/*
 * Upgrades a stored Realm schema one version per step: version 0 gains a nullable hasPro flag on
 * RealmUser, version 1 gains a nullable isStatusAccount flag.
 */
package de.selbelia.morpheuscomp.data.db

import io.realm.DynamicRealm
import io.realm.RealmMigration

class RealmMigrations() : RealmMigration {
    override fun migrate(
        realm: DynamicRealm,
        oldVersion: Long,
        newVersion: Long
    ) {
        val schema = realm.schema
        var version = oldVersion
        if (version == 0L) {
            // If RealmUser is absent, the safe calls skip both changes; setRequired false keeps
            // the Boolean field nullable.
            schema["RealmUser"]?.addField("hasPro", Boolean::class.java)?.setRequired("hasPro", false)

            // Bumping the local copy lets a version-0 database fall through into the version-1
            // step.
            version++
        }

        if (version == 1L) {
            schema["RealmUser"]?.addField("isStatusAccount", Boolean::class.java)?.setRequired("isStatusAccount", false)
        }
    }
}
