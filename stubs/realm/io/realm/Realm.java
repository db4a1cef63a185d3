/*
 * Stand-in for Realm's Android database (io.realm). The real library needs its Gradle plugin and a
 * native library built for Android, which can't load on this JVM. This one keeps the stored
 * objects in memory and, at the end of each transaction, writes them with Gson to a file in the
 * files directory given to init; the first getDefaultInstance, and the first after close, reads
 * them back. A closed instance can't be used. It holds only what the app calls.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {
    private static File file;
    private static Realm defaultInstance;

    private final Map<Class<?>, List<Object>> objects = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        file = new File(context.getFilesDir(), "default.realm.json");
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null || defaultInstance.closed) {
            defaultInstance = new Realm();
            defaultInstance.load();
        }
        return defaultInstance;
    }

    public void close() {
        // This closes the one shared instance at once for every holder, while Realm counts opens
        // per thread and closes only on the last close.
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        // If the transaction throws, the in-memory changes stay and only the file write is
        // skipped; Realm cancels the transaction and undoes them.
        transaction.execute(this);
        save();
    }

    public void insert(RealmObject object) {
        // Stores the caller's object itself and allows a second object with the same primary key;
        // Realm copies the data and throws on a duplicate key.
        objectsOf(object.getClass()).add(object);
    }

    /** Replaces the stored object with the same primary key, or adds the object. */
    public void insertOrUpdate(RealmObject object) {
        List<Object> stored = objectsOf(object.getClass());
        String keyField = primaryKeyField(object.getClass());
        Object key = fieldValue(object, keyField);
        for (int i = 0; i < stored.size(); i++) {
            if (key != null && key.equals(fieldValue(stored.get(i), keyField))) {
                stored.set(i, object);
                return;
            }
        }
        stored.add(object);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(objectsOf(clazz));
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm is closed");
        }
    }

    private List<Object> objectsOf(Class<?> clazz) {
        return objects.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private static String primaryKeyField(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field.getName();
            }
        }
        return null;
    }

    static Object fieldValue(Object object, String fieldName) {
        if (fieldName == null) {
            return null;
        }
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass(), e);
        }
    }

    private void save() {
        JsonObject json = new JsonObject();
        for (Map.Entry<Class<?>, List<Object>> entry : objects.entrySet()) {
            json.add(entry.getKey().getName(), gson.toJsonTree(entry.getValue()));
        }
        try {
            Files.write(file.toPath(), gson.toJson(json).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + file, e);
        }
    }

    private void load() {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                Class<?> clazz = Class.forName(entry.getKey(), true, Realm.class.getClassLoader());
                for (JsonElement element : (JsonArray) entry.getValue()) {
                    objectsOf(clazz).add(gson.fromJson(element, clazz));
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }
}
