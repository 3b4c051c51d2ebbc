/*
 * Builds asset URIs for sticker files that Picasso can load directly, through one eagerly created
 * instance holding no state beyond the fixed base path.
 */
package com.evrolio.android.nim.emoji;

/**
 * 贴图文件的位置：贴图放在 asset 目录 sticker/<包名>/ 下（StickerPack 从这里列出文件）。
 */
public class StickerManager {
    private static final String STICKER_ASSET_URI = "file:///android_asset/sticker/";

    private static final StickerManager instance = new StickerManager();

    public static StickerManager getInstance() {
        return instance;
    }

    /**
     * Picasso 可直接加载的地址，例如 ("default", "001.png") -> file:///android_asset/sticker/default/001.png
     */
    public String getStickerUri(String packName, String fileName) {
        // Joins the pack and file names as given, without escaping or checking them.
        return STICKER_ASSET_URI + packName + "/" + fileName;
    }
}
