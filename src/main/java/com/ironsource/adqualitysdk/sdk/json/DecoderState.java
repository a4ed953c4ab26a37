/*
 * Holds a package-private shared lock object and two static int fields.
 */
package com.ironsource.adqualitysdk.sdk.json;

final class DecoderState {
    static final Object lock = new Object();
    static int key;
    static int index;
}
