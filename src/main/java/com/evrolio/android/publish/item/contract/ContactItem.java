/*
 * Adds address, contact and company values, an address picker, loading contact data from an
 * Intent, and separate contact and address validity checks.
 */
package com.evrolio.android.publish.item.contract;

import android.content.Intent;

public interface ContactItem extends PublishItem {

    String getAddress();

    void setAddress(String address);

    void openAddressPicker();

    void loadContactFromIntent(Intent intent);

    String getContact();

    void setContact(String contact);

    boolean isContactValid();

    boolean isAddressValid();

    String getCompany();

    void setCompany(String company);
}
