/*
 * Feeds one page of a sticker pack to a grid; the page starts at offset and holds at most 8
 * stickers. Example: a pack of 20 stickers with offset 16 shows 4 items, and positions 0 to 3 map
 * to stickers 16 to 19. Each cell loads its image through Picasso from the URI that StickerManager
 * gives, resized to 64 dp square, and hides the description label.
 */
package com.evrolio.android.nim.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.util.StringUtils2;

public class StickerPickerAdapter extends BaseAdapter {
    private Context context;
    private StickerPack pack;
    private int offset;

    public StickerPickerAdapter(Context context, StickerPack pack, int offset) {
        this.context = context;
        this.pack = pack;
        this.offset = offset;
    }

    @Override
    public int getCount() {
        // offset is expected to be below the pack size.
        return Math.min(pack.getStickers().size() - offset, 8);
    }

    @Override
    public Object getItem(int position) {
        return pack.getStickers().get(offset + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the sticker's index in the whole pack, not its position in the page.
        return offset + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder kept in a recycled view's tag and inflates a new view only when none
        // is given.
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.nim_sticker_picker_view, null);
            holder = new ViewHolder();
            holder.thumbView = (ImageView) convertView.findViewById(R.id.sticker_thumb_image);
            holder.descView = (TextView) convertView.findViewById(R.id.sticker_desc_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int index = offset + position;
        if (index < pack.getStickers().size()) {
            StickerInfo sticker = pack.getStickers().get(index);
            if (sticker != null) {
                Picasso.with(holder.thumbView.getContext()).load(StickerManager.getInstance().getStickerUri(sticker.getPackName(), sticker.getFileName()))
                        .resize(StringUtils2.dpToPx(64.0F), StringUtils2.dpToPx(64.0F)).into(holder.thumbView);
                holder.descView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView thumbView;
        public TextView descView;
    }
}
