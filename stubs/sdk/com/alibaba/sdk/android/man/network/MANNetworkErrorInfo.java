// Stand-in for the Alibaba MAN analytics SDK (com.alibaba.sdk.android.man, not served by any registry): records nothing.
package com.alibaba.sdk.android.man.network;

/**
 * The error that ends a network performance hit, as made by MANNetworkErrorCodeBuilder.
 */
public class MANNetworkErrorInfo {

    final String code;

    MANNetworkErrorInfo(String code) {
        this.code = code;
    }
}
