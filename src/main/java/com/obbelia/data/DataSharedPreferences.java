/*
 * Empty class that declares no fields or methods.
 */
package com.obbelia.data;

public class DataSharedPreferences {
}
