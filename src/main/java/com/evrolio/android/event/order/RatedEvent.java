/*
 * Has no fields or methods; the type alone carries the signal.
 */
package com.evrolio.android.event.order;

public class RatedEvent {
}
