/*
 * IOException subtype with no added state, distinguished only by its class.
 */
package com.evrolio.android.network.error;

import java.io.IOException;

public class NullTokenException extends IOException {
}
