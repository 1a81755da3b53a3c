/*
 * Part of the Realm stand-in (Realm's native code runs only on Android devices, not on this host).
 * Not a class of the real library: the objects of one Realm file, kept in memory and written to
 * the file as JSON (Gson, one array per model class) whenever a transaction is committed.
 */
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RealmStore {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final File file;
    private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<Class<?>, List<RealmObject>>();

    private RealmStore(File file) {
        this.file = file;
    }

    /**
     * The objects saved in file; none when it does not exist yet.
     */
    static RealmStore load(File file) {
        RealmStore store = new RealmStore(file);
        if (!file.exists()) {
            return store;
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
            reader.close();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                Class<?> type = Class.forName(entry.getKey(), true, RealmStore.class.getClassLoader());
                List<RealmObject> list = store.list(type);
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    list.add((RealmObject) GSON.fromJson(element, type));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        return store;
    }

    synchronized List<RealmObject> list(Class<?> type) {
        List<RealmObject> list = objects.get(type);
        if (list == null) {
            list = new ArrayList<RealmObject>();
            objects.put(type, list);
        }
        return list;
    }

    /**
     * Writes every object as it is now, so changes made through setters are kept.
     */
    synchronized void save() {
        JsonObject root = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : objects.entrySet()) {
            JsonArray array = new JsonArray();
            for (RealmObject object : entry.getValue()) {
                array.add(GSON.toJsonTree(object, object.getClass()));
            }
            root.add(entry.getKey().getName(), array);
        }
        try {
            file.getParentFile().mkdirs();
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(GSON.toJson(root));
            writer.close();
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
