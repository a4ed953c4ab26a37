/*
 * Defines the JSON key that the stripping copy and merge helpers remove.
 */
package com.ironsource.adqualitysdk.sdk.json;

public final class PayloadKeys {
    public static final String STRIPPED_KEY = "stripped";
}
