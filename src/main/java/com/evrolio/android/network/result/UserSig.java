package com.evrolio.android.network.result;

/**
 * Answer of the IM user signature request. Nothing in the app reads its content, so it declares
 * no fields.
 */
public class UserSig {
}
