/*
 * Stand-in for Realm's query (io.realm.RealmQuery): see Realm. It filters the stored objects of one
 * class by a field's value.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final List<Object> objects;

    RealmQuery(List<Object> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<Object> matches = new ArrayList<>();
        for (Object object : objects) {
            // A null value matches nothing here; Realm's equalTo matches fields holding null.
            if (value != null && value.equals(Realm.fieldValue(object, fieldName))) {
                matches.add(object);
            }
        }
        return new RealmQuery<>(matches);
    }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        return objects.isEmpty() ? null : (E) objects.get(0);
    }
}
