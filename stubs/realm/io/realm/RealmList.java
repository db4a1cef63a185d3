/*
 * Stand-in for Realm's list type (io.realm.RealmList): see Realm. A plain list that Gson can fill.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
