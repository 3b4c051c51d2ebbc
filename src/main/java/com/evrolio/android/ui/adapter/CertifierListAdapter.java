/*
 * Backs a list of free-text certifier entries. Each string in items becomes an editable row, and
 * while there are fewer than nine entries a final row holds an add button that appends an empty
 * entry. As the user types, edits flow back into the same list through setItemAt without a redraw,
 * and toJson later serializes the non-empty entries. Row type is decided by position against the
 * list size. Each inflated view carries its type in a tag, so getView only reuses a view of the
 * matching kind. Delete either removes an entry after a confirmation dialog or, when too few rows
 * remain, just clears the text.
 */
package com.evrolio.android.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.evrolio.android.R;
import com.evrolio.android.ui.dialog.OneLineTipsDialog;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

/**
 * 认证人的列表
 */
public class CertifierListAdapter extends BaseAdapter {

    /**
     * Shared backing list that rows write into by index and the add row appends to; it is replaced
     * only through setItems or setItemsFromJson.
     */
    private List<String> items;

    /**
     * Builds a JSON array of the entries in list order, skipping any that StringUtils2.isEmpty
     * reports as empty; for ["a", "", "b"] the result is ["a","b"].
     */
    public String toJson() {
        JsonArray jsonArray = new JsonArray();
        for (String str : items) {
            if (!StringUtils2.isEmpty(str)) {
                jsonArray.add(str);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Leaves the list untouched when it holds exactly one entry, so this method never empties it;
     * otherwise it removes the entry at index and redraws.
     */
    public void removeItem(int index) {
        if (items.size() != 1) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * 通过一个Json 设置证明
     *
     * @param json Json 字符串
     */
    public void setItemsFromJson(String json) {
        // Deserializes with the raw List.class, so element types come from Gson's default mapping;
        // a JSON array of strings gives string elements, and the new list replaces the old one
        // before the redraw.
        Gson gson = new Gson();
        items = gson.fromJson(json, List.class);
        notifyDataSetChanged();
    }

    /**
     * Writes without notifyDataSetChanged, so typing updates the model without rebuilding the rows
     * on every keystroke.
     */
    public void setItemAt(String value, int index) {
        items.set(index, value);
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no list yet, only the add row is shown.
        if (items == null) {
            return 1;
        } else {
            // At nine or more entries the count is capped at nine with no add row, so entries past
            // the ninth are not shown. Below nine, one extra slot holds the add button: 3 entries
            // give 4 rows, the last being the add row.
            if (items.size() >= 9) {
                return 9;
            } else {
                return items.size() + 1;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // The add row and a null list both give null, since neither has a backing string.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the add-button row and type 2 an entry row, matching getCount: once the cap of
        // nine is reached, every position is an entry.
        if (items == null) {
            return 1;
        } else {
            if (items.size() >= 9) {
                return 2;
            }
            if (position < items.size()) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            AddButtonHolder holder;
            // A view is reused only when its type tag says it was inflated as an add row;
            // otherwise a fresh layout is inflated and tagged.
            if (convertView != null && (Integer) convertView.getTag(R.id.certifier_view_type) == 1) {
                holder = (AddButtonHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.certifier_list_view_ok_button, parent, false);
                holder = new AddButtonHolder();
                holder.addButton = (TextView) convertView.findViewById(R.id.certifier_add);
                convertView.setTag(holder);
                convertView.setTag(R.id.certifier_view_type, 1);
            }
            // Reattached on every bind; a click appends an empty entry, and the redraw turns it
            // into a new editable row just before the add button.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.add("");
                    notifyDataSetChanged();
                }
            });
        } else {
            CertifierItemHolder holder;
            final int pos = position;
            // Same tag check as for the add row, so a view inflated as an add button is never
            // bound as an entry.
            if (convertView != null && (Integer) convertView.getTag(R.id.certifier_view_type) == 2) {
                holder = (CertifierItemHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.certifier_list_view_item, parent, false);
                holder = new CertifierItemHolder(this);
                holder.nameView = (TextView) convertView.findViewById(R.id.certifier_name);
                holder.infoEdit = (EditText) convertView.findViewById(R.id.certify_info);
                holder.divider = convertView.findViewById(R.id.certifier_divider);
                holder.countView = (TextView) convertView.findViewById(R.id.certify_info_text_count);
                holder.deleteContainer = convertView.findViewById(R.id.delete_item_icon_container);
                convertView.setTag(holder);
                convertView.setTag(R.id.certifier_view_type, 2);
            }
            // Type 2 guarantees pos is below items.size() (either pos is below the list size, or
            // the list has nine or more entries and pos is at most eight), so this lookup stays in
            // range.
            String itemString = items.get(pos);
            holder.bind(itemString, pos);
        }
        return convertView;
    }

    /**
     * Caches one entry row's views and owns its current TextWatcher, so a rebind can detach the
     * watcher that still points at the row's previous position.
     */
    private static class CertifierItemHolder {
        private TextView nameView;
        private EditText infoEdit;
        private TextView countView;
        private View divider;
        private View deleteContainer;
        private CertifierListAdapter adapter;
        private TextWatcher textWatcher;

        /**
         * Paint sized at 15dp, used only to measure the text's wrapped height in the touch
         * handler.
         */
        private final TextPaint textPaint;
        private StaticLayout layout;

        public CertifierItemHolder(CertifierListAdapter adapter) {
            this.adapter = adapter;
            textPaint = new TextPaint();
            textPaint.setTextSize(StringUtils2.dpToPx(15));
        }

        /**
         * Builds, but does not show, a confirmation dialog whose submit removes the entry at
         * position through the adapter and closes the dialog.
         */
        private Dialog showDeleteDialog(final int position, Context context) {
            final OneLineTipsDialog dialog = new OneLineTipsDialog(context);
            dialog.setTitle("提示").setTips("是否删除此项证明人？")
                    .setSubmitText("确定").setSubmitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.removeItem(position);
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        public void bind(String str, final int position) {
            deleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // More than two rows means at least two entries, since below the cap the count
                    // is entries + 1, so deletion after confirmation is allowed. With a single
                    // entry the count is 2 and the row is only cleared.
                    if (adapter.getCount() > 2) {
                        showDeleteDialog(position, v.getContext()).show();
                    } else {
                        infoEdit.setText("");
                    }
                }
            });
            // The label is 1-based: position 0 shows number 1.
            nameView.setText(String.format(nameView.getResources().getString(R.string.certifier_number), position + 1));
            // Detached before setText so the watcher from the previous binding does not copy this
            // row's text into its old position.
            infoEdit.removeTextChangedListener(textWatcher);
            if (!StringUtils2.isEmpty(str)) {
                infoEdit.setText(str);
                // The counter shows length against the 200-character limit; a 35-character entry
                // reads "35/200".
                countView.setText(str.length() + "/200");
            } else {
                infoEdit.setText("");
                countView.setText("0/200");
            }
            textWatcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Anything past 200 characters is cut. replace edits s in place and so fires
                    // this callback again, which then sees exactly 200 and only updates the
                    // counter and the model.
                    if (s.length() > 200) {
                        s.replace(200, s.length(), "");
                    }
                    countView.setText(s.length() + "/200");
                    // Keeps the model in step with each edit, using the position captured at bind
                    // time.
                    adapter.setItemAt(s.toString(), position);
                }
            };
            infoEdit.addTextChangedListener(textWatcher);
            // The first row hides its divider; every later row shows it.
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // The edit text scrolls its own content until it reaches an edge, then lets the parent scroll
            infoEdit.setOnTouchListener(new View.OnTouchListener() {
                private float downY = 0;
                private int overflow = 0;
                private boolean handled = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Measures the whole text wrapped to the screen width minus 32dp with
                            // 1dp extra line spacing. overflow is how far that height exceeds the
                            // field, that is, how far the field can scroll.
                            layout = new StaticLayout(infoEdit.getText(), textPaint, StringUtils2.getScreenWidth() - StringUtils2.dpToPx(32), Layout.Alignment.ALIGN_NORMAL, 1, StringUtils2.dpToPx(1), false);
                            overflow = layout.getHeight() - infoEdit.getHeight();
                            handled = false;
                            // Negative overflow means the text fits, so the gesture is left to the
                            // parent and the field's normal handling.
                            if (overflow < 0) {
                                return false;
                            } else {
                                // The text is taller than the field, so the gesture is claimed for
                                // now to stop the parent from scrolling, and its start point is
                                // recorded.
                                infoEdit.getParent().requestDisallowInterceptTouchEvent(true);
                                downY = event.getY();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // handled limits the decision to the first move that travels more than
                            // 16 pixels from the down point; later moves keep whatever was chosen.
                            if (!handled) {
                                float dy = event.getY() - downY;
                                // The finger is moving up: if the field is already scrolled to its
                                // bottom (scrollY at or past overflow) the parent may take over,
                                // otherwise the field keeps scrolling. With overflow 120 and
                                // scrollY 120, the parent takes over.
                                if (dy < -16) {
                                    if (infoEdit.getScrollY() >= overflow) {
                                        infoEdit.getParent().requestDisallowInterceptTouchEvent(false);
                                    } else {
                                        infoEdit.getParent().requestDisallowInterceptTouchEvent(true);
                                    }
                                    handled = true;
                                } else if (dy > 16) {
                                    if (infoEdit.getScrollY() <= 0) {
                                        infoEdit.getParent().requestDisallowInterceptTouchEvent(false);
                                    } else {
                                        infoEdit.getParent().requestDisallowInterceptTouchEvent(true);
                                    }
                                    handled = true;
                                }
                            }
                            break;
                    }
                    // Returns false so the EditText still processes every event itself.
                    return false;
                }
            });
        }

    }

    /**
     * Holds the add row's button; its click listener is set on each bind in getView.
     */
    private static class AddButtonHolder {
        private TextView addButton;
    }

}
