/*
 * Names one sticker by its pack and file name. Because it is Serializable, it can travel as a
 * Serializable extra in an Intent or a Bundle.
 */
package com.evrolio.android.nim.emoji;

import java.io.Serializable;

/**
 * 一张贴图：所在贴图包的名字和它在 asset 目录 sticker/<包名> 下的文件名
 */
public class StickerInfo implements Serializable {
    private String packName;
    private String fileName;

    public StickerInfo(String packName, String fileName) {
        this.packName = packName;
        this.fileName = fileName;
    }

    public String getPackName() {
        return packName;
    }

    public String getFileName() {
        return fileName;
    }
}
