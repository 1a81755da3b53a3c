/*
 * Stand-in for io.realm.RealmObject (Realm Java). Realm stores objects through native code built
 * only for Android devices (librealm-jni.so) and needs its Gradle bytecode transformer, so it
 * cannot run on this host (a JVM running Robolectric). Written from the app's callers.
 */
package io.realm;

/**
 * Base class of the models Realm stores. The stand-in keeps the model objects themselves, so a
 * subclass stays a plain bean with fields, getters and setters.
 */
public abstract class RealmObject {
}
