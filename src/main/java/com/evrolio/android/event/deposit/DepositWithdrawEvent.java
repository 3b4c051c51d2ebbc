/*
 * Empty class with no fields or methods; only its type can carry meaning.
 */
package com.evrolio.android.event.deposit;

public class DepositWithdrawEvent {
}
