/*
 * Stand-in for Realm's primary key annotation (io.realm.annotations.PrimaryKey): see io.realm.Realm.
 * insertOrUpdate replaces the stored object whose field with this annotation holds the same value.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
