/*
 * STAND-IN for Realm's io.realm.annotations.PrimaryKey (io.realm:realm-annotations): Realm.java
 * replaces a stored object by the one with the same value of this field.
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
