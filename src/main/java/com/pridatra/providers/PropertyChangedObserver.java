/*
 * Single-method listener whose method name starts with a capital letter, so implementations must
 * match that spelling exactly.
 */
package com.pridatra.providers;

/**
 * Told of each property change in the drive core (name, the changed argument's name, or "", and
 * the new value as text).
 */
public interface PropertyChangedObserver {
    void PropertyChanged(String name, String argName, String argValue);
}
