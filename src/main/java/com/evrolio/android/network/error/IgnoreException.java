/*
 * Checked exception with no fields or message beyond Exception's defaults.
 */
package com.evrolio.android.network.error;

public class IgnoreException extends Exception {
}
