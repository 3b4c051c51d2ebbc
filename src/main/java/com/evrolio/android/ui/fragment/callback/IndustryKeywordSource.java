/*
 * Lets a caller read an industry id and a keyword from its implementer.
 */
package com.evrolio.android.ui.fragment.callback;

public interface IndustryKeywordSource {
    int getIndustryId();
    String getKeyword();
}
