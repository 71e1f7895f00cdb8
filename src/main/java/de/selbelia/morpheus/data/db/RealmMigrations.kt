/*
 * Upgrades the stored RealmUser schema step by step, adding the optional boolean fields hasPro and
 * then isStatusAccount.
 */
package de.selbelia.morpheus.data.db

import io.realm.DynamicRealm
import io.realm.RealmMigration

class RealmMigrations : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // DynamicRealm exposes an editable schema
        val schema = realm.schema

        var oldVersion = oldVersion
        if (oldVersion == 0L) {
            schema["RealmUser"]?.addField("hasPro", Boolean::class.javaPrimitiveType)?.setRequired("hasPro", false)
            // Bumping the local copy lets a version-0 database fall through into the version-1
            // step, so both fields get added.
            oldVersion++
        }

        if (oldVersion == 1L) {
            schema["RealmUser"]?.addField("isStatusAccount", Boolean::class.javaPrimitiveType)?.setRequired("isStatusAccount", false)
        }
    }

}
