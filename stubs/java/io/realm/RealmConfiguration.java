/*
 * Stand-in for io.realm.RealmConfiguration (Realm Java), which cannot run on this host (native
 * Android code only). Written from the app's callers.
 */
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Where a Realm keeps its objects: a file in the app's files dir.
 */
public class RealmConfiguration {

    final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    public static class Builder {

        private final File directory;

        public Builder(Context context) {
            directory = context.getFilesDir();
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, "default.realm"));
        }
    }
}
