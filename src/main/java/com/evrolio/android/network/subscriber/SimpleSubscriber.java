package com.evrolio.android.network.subscriber;

/**
 * A BaseSubscriber tied to no screen.
 */
public class SimpleSubscriber<T> extends BaseSubscriber<T> {
}
