// Replacement for firebase-firestore's FirebaseFirestore: an in-process document store, seeded once from /firestore-seed.json.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class FirebaseFirestore {
    private static final String SEED_RESOURCE = "/firestore-seed.json";
    private static FirebaseFirestore instance;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    // collection path -> document id -> fields; insertion order is kept for documents and fields.
    private final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
        InputStream in = FirebaseFirestore.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) return;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Seed layout: { collection: { documentId: { field: value, ... }, ... }, ... }
            Map<String, Object> seed = toMap(JsonParser.parseReader(reader));
            for (Map.Entry<String, Object> collection : seed.entrySet()) {
                for (Map.Entry<String, Object> document : ((Map<String, Object>) collection.getValue()).entrySet()) {
                    documents(collection.getKey()).put(document.getKey(), (Map<String, Object>) document.getValue());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + SEED_RESOURCE, e);
        }
    }

    /**
     * Unlike the library, which needs an initialized default FirebaseApp, this stub builds its
     * store without one.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /**
     * The flag is ignored here, whereas the library turns its debug logging on or off.
     */
    public static void setLoggingEnabled(boolean enabled) {
        // Nothing is logged by the in-process store.
    }

    /**
     * The settings are only kept and never read, and a late call does not throw as the library's
     * does once the instance is in use.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    // ---- store access used by the references ----

    synchronized Map<String, Object> read(String collection, String id) {
        Map<String, Object> fields = documents(collection).get(id);
        return fields == null ? null : copy(fields);
    }

    synchronized List<DocumentSnapshot> readAll(String collection) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : documents(collection).entrySet()) {
            result.add(new DocumentSnapshot(document.getKey(), copy(document.getValue())));
        }
        return result;
    }

    /**
     * Plain objects go through Gson, which reads their fields rather than the getters and
     * annotations the library's mapper uses, and which turns a Date into Gson's text instead of a
     * Timestamp.
     */
    synchronized void write(String collection, String id, Object data, boolean merge) {
        // Plain objects become field maps the way their JSON form reads; whole numbers are stored as Long.
        Map<String, Object> fields = toMap(gson.toJsonTree(data));
        Map<String, Object> stored = documents(collection).get(id);
        if (merge && stored != null) {
            mergeInto(stored, fields);
        } else {
            documents(collection).put(id, fields);
        }
    }

    private Map<String, Map<String, Object>> documents(String collection) {
        Map<String, Map<String, Object>> documents = collections.get(collection);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            collections.put(collection, documents);
        }
        return documents;
    }

    private static void mergeInto(Map<String, Object> target, Map<String, Object> fields) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object old = target.get(field.getKey());
            if (old instanceof Map && field.getValue() instanceof Map) {
                mergeInto((Map<String, Object>) old, (Map<String, Object>) field.getValue());
            } else {
                target.put(field.getKey(), field.getValue());
            }
        }
    }

    private static Map<String, Object> copy(Map<String, Object> fields) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            result.put(field.getKey(), copyValue(field.getValue()));
        }
        return result;
    }

    private static Object copyValue(Object value) {
        if (value instanceof Map) return copy((Map<String, Object>) value);
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) list.add(copyValue(item));
            return list;
        }
        return value;
    }

    private static Map<String, Object> toMap(JsonElement json) {
        if (!json.isJsonObject()) throw new IllegalArgumentException("Document data must be a map: " + json);
        return (Map<String, Object>) toValue(json);
    }

    private static Object toValue(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> member : json.getAsJsonObject().entrySet()) {
                map.put(member.getKey(), toValue(member.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : json.getAsJsonArray()) list.add(toValue(item));
            return list;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            return text.matches("-?\\d+") ? (Object) Long.parseLong(text) : (Object) primitive.getAsDouble();
        }
        return primitive.getAsString();
    }
}
