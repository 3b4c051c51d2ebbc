/*
 * Holds a single boolean flag named upshelf_able, exposed through a getter and a setter.
 */
package com.evrolio.android.network.result;

public class ServiceUpshelfableWrapper {
    private boolean upshelf_able;

    public boolean isUpshelf_able() {
        return upshelf_able;
    }

    public void setUpshelf_able(boolean upshelf_able) {
        this.upshelf_able = upshelf_able;
    }
}
