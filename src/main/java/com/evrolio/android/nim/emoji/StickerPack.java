/*
 * Describes one sticker pack whose images are the files in the assets folder sticker/<name>. The
 * constructor lists that folder at once, so the sticker list is filled on creation. The list is
 * transient, so deserialization leaves getStickers null until loadStickers runs again. Equality
 * and hash depend on the name alone.
 */
package com.evrolio.android.nim.emoji;

import android.content.res.AssetManager;

import com.evrolio.android.application.EvroLio;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StickerPack implements Serializable {

    private String name;
    private String title;


    private boolean enabled;

    private int index = 0;

    private transient List<StickerInfo> stickers;


    public StickerPack(String name, String title, boolean enabled, int index) {
        this.title = title;
        this.name = name;
        this.enabled = enabled;
        this.index = index;
        loadStickers();
    }


    public String getName() {
        return name;
    }

    public List<StickerInfo> getStickers() {
        return stickers;
    }

    public boolean hasStickers() {
        return stickers != null && stickers.size() > 0;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Turns each file name into a StickerInfo tied to this pack's name, then stores and returns
     * the list. An IOException is printed and yields an empty list.
     */
    public List<StickerInfo> loadStickers() {
        List<StickerInfo> stickers = new ArrayList<StickerInfo>();
        AssetManager am = EvroLio.application.getResources().getAssets();
        try {
            String[] files = am.list("sticker/" + name);
            for (String file : files) {
                stickers.add(new StickerInfo(name, file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.stickers = stickers;
        return stickers;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof StickerPack))
            return false;
        if (o == this) {
            return true;
        }
        // Packs with the same name are equal whatever their title, enabled flag or index.
        return ((StickerPack) o).getName().equals(getName());
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
