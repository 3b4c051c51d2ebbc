package com.evrolio.android.network.result;

/**
 * One column of the invite record table: name is the column title, code the key of the cell
 * in each row map.
 */
public class InviteRecordResultHeader {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
