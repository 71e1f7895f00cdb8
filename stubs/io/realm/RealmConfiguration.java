/*
 * Stand-in for Realm (io.realm), whose Android native library can't load on a JVM: an in-memory
 * store that does the work the project asks of Realm. Not Realm's code.
 */
package io.realm;

/** Where the store lives (the files directory given to Realm.init) and its schema version. */
public class RealmConfiguration {
    final String directory;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        directory = Realm.directory();
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** Run on a stored file of an older schema version; an in-memory store never has one. */
        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
