/*
 * Backs the cancel-order reason list: one row for each key of a LinkedHashMap, in insertion order,
 * plus a final "other" row with a free-text field. A single selectedPosition decides which
 * checkbox is checked; checking a row stores its position and calls notifyDataSetChanged, which
 * here asks CancelOrderActivity.populateLayout to rebuild the views. getItem returns the map value
 * for a fixed reason, or the typed text for the last row. The other row's text watcher caps the
 * input at 100 characters, and its touch listener decides whether a vertical drag scrolls the
 * field or its parent.
 */
package com.evrolio.android.ui.adapter;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.activity.CancelOrderActivity;
import com.evrolio.android.ui.listener.SimpleTextWatcher;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CancelReasonAdapter extends BaseAdapter {

    /**
     * selectedPosition 默认为-1（第一条未选中）
     */
    private int selectedPosition = -1;
    /**
     * Used only by notifyDataSetChanged to have the activity rebuild the layout.
     */
    public CancelOrderActivity activity;
    /**
     * key 为显示的理由, value 由 getItem 返回.
     */
    private LinkedHashMap<String, String> reasonMap;
    /**
     * Map keys copied in iteration order so a position maps to a key; stays null until setReasons
     * gets a non-empty map, which keeps getCount at 0.
     */
    private List<String> reasonKeys;
    /**
     * The last watcher attached to the other row's field; it is removed before each rebind so the
     * field never collects more than one.
     */
    private TextWatcher otherReasonWatcher;
    /**
     * The latest text typed in the other row, returned by getItem for the last position; null
     * until the user types.
     */
    private String otherReason;
    /**
     * Paint set to 15dp, used only to measure the typed text's height with StaticLayout on touch
     * down.
     */
    private final TextPaint textPaint;
    private StaticLayout layout;
    public CancelReasonAdapter(CancelOrderActivity activity) {
        otherReasonWatcher = null;
        this.activity = activity;
        textPaint = new TextPaint();
        textPaint.setTextSize(StringUtils2.dpToPx(15.0F));
    }

    private void bindReasonItem(final ReasonViewHolder viewHolder, final int position, View convertView) {
        viewHolder.reasonText.setText(reasonKeys.get(position));
        // Unchecking the selected row re-checks it, so once a reason is chosen one row always
        // stays selected, like a radio group.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedPosition = position;
                    // The rebuild the activity runs here redraws the other rows, and each one's
                    // setChecked then follows the new selectedPosition.
                    notifyDataSetChanged();
                    UiUtils.hideKeyboard(buttonView.getContext(),buttonView);
                } else if (selectedPosition == position) {
                    viewHolder.checkBox.setChecked(true);
                }
            }
        });

        viewHolder.checkBox.setChecked(position==selectedPosition);

        // A tap anywhere on the row is forwarded to the checkbox; performClick toggles it and runs
        // the listener above.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.checkBox.performClick();
            }
        });
    }

    private void bindOtherItem(final ReasonViewHolder viewHolder, final int position, View convertView) {
        // Must happen before a new watcher is added, otherwise each rebind would stack another
        // watcher on the same field.
        if(otherReasonWatcher!=null){
            viewHolder.otherReasonEdit.removeTextChangedListener(otherReasonWatcher);
        }
        viewHolder.reasonText.setText("其他");

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    viewHolder.otherReasonEdit.setVisibility(View.VISIBLE);
                    viewHolder.otherReasonLength.setVisibility(View.VISIBLE);
                    viewHolder.otherReasonEdit.requestFocus();
                    UiUtils.showKeyboard(viewHolder.otherReasonEdit);
                } else if (selectedPosition == position) {
                    viewHolder.checkBox.setChecked(true);
                    viewHolder.otherReasonEdit.setVisibility(View.VISIBLE);
                    viewHolder.otherReasonLength.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.otherReasonEdit.setVisibility(View.GONE);
                    viewHolder.otherReasonLength.setVisibility(View.GONE);
                }
            }
        });

        viewHolder.checkBox.setChecked(position==selectedPosition);
        otherReasonWatcher = new SimpleTextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Replacing the excess tail makes the Editable call afterTextChanged again with
                // the trimmed text. Example: pasting 130 characters trims to 100, and the counter
                // ends at "100/100".
                if(s.length()>100){
                    s.replace(100, s.length(), "");
                }
                otherReason = s.toString();
                viewHolder.otherReasonLength.setText(s.length()+"/100");
            }
        };
        viewHolder.otherReasonEdit.addTextChangedListener(otherReasonWatcher);
        // let the edit text scroll its own content until it reaches an end
        viewHolder.otherReasonEdit.setOnTouchListener(new View.OnTouchListener() {
            private float downY = 0.0f;
            private boolean moved=false;
            private int maxScroll = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Measures the full text at screen width minus 32dp with 3dp extra line
                        // spacing; maxScroll is text height minus field height. Example: 300px of
                        // text in a 200px field gives 100.
                        layout = new StaticLayout(viewHolder.otherReasonEdit.getText(), textPaint,
                                StringUtils2.getScreenWidth()- StringUtils2.dpToPx(32.0F), Layout.Alignment.ALIGN_NORMAL, 1f, StringUtils2.dpToPx(3.0F), false);
                        maxScroll = layout.getHeight() - viewHolder.otherReasonEdit.getHeight();
                        moved =false;
                        // While the text fits or fills the field, the parent is told not to steal
                        // the gesture and the start Y is recorded for the move checks.
                        if(maxScroll>=0){
                            viewHolder.otherReasonEdit.getParent().requestDisallowInterceptTouchEvent(true);
                            downY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The decision is made once per gesture, on the first move past 16px:
                        // dragging up at the bottom (scrollY at least maxScroll) or down at the
                        // top (scrollY 0 or less) hands the gesture back to the parent; otherwise
                        // the field keeps it.
                        if(!moved){
                            float diffY = event.getY() - downY;
                            if(diffY<-16){
                                if(viewHolder.otherReasonEdit.getScrollY()>=maxScroll){
                                    viewHolder.otherReasonEdit.getParent().requestDisallowInterceptTouchEvent(false);
                                    moved = true;
                                    break;
                                }
                                viewHolder.otherReasonEdit.getParent().requestDisallowInterceptTouchEvent(true);
                                moved = true;
                            }else if(diffY>16){
                                if(viewHolder.otherReasonEdit.getScrollY()<=0){
                                    viewHolder.otherReasonEdit.getParent().requestDisallowInterceptTouchEvent(false);
                                    moved = true;
                                    break;
                                }
                                viewHolder.otherReasonEdit.getParent().requestDisallowInterceptTouchEvent(true);
                                moved = true;
                            }
                        }
                        break;
                }
                // Returning false lets the EditText still handle the touch itself for cursor
                // placement and scrolling.
                return false;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.checkBox.performClick();
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Keys are rebuilt only for a non-empty map; the refresh call then goes to the activity.
     */
    public void setReasons(LinkedHashMap<String, String> reasons){
        this.reasonMap = reasons;
        if(reasonMap!=null&&reasonMap.size()>0){
            reasonKeys = new ArrayList<>();
            for(String key:reasonMap.keySet()){
                reasonKeys.add(key);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row more than the reasons for the other row: 3 reasons give 4 rows, positions 0 to 2
        // fixed and 3 the other row.
        return reasonKeys==null? 0 :reasonKeys.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return position<reasonKeys.size() ? reasonMap.get(reasonKeys.get(position)):otherReason;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position, the other row, is type 2; all earlier rows are type 1.
        if(position < getCount()-1){
            return 1;
        }else{
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReasonViewHolder viewHolder;
        if(getItemViewType(position)==1) {
            // The view-type tag, stored under its own key beside the holder, stops a fixed-reason
            // row from reusing the other row's layout; a mismatch inflates a fresh view.
            if (convertView == null || (Integer) convertView.getTag(R.id.tag_key_view_type) != 1) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancel_order_list_item, parent, false);
                viewHolder = new ReasonViewHolder();
                viewHolder.reasonText = (TextView) convertView.findViewById(R.id.cancel_reason);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cancel_check_box);
                convertView.setTag(R.id.tag_key_view_type, 1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ReasonViewHolder) convertView.getTag();
            }
            bindReasonItem(viewHolder, position, convertView);
            return convertView;
        }else{
            // Same check for the other row, which needs the extra edit field and counter in its
            // holder.
            if(convertView==null ||(Integer) convertView.getTag(R.id.tag_key_view_type) != 2){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancel_order_list_other_item, parent, false);
                viewHolder = new ReasonViewHolder();
                viewHolder.reasonText = (TextView) convertView.findViewById(R.id.cancel_reason);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cancel_check_box);
                viewHolder.otherReasonEdit = (EditText) convertView.findViewById(R.id.other_reason_edit);
                viewHolder.otherReasonLength = (TextView) convertView.findViewById(R.id.other_reason_length);
                convertView.setTag(R.id.tag_key_view_type,2);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ReasonViewHolder) convertView.getTag();
            }
            bindOtherItem(viewHolder, position, convertView);
            return convertView;
        }
    }

    /**
     * Does not call super, so list observers are not notified; the activity's populateLayout is
     * the refresh path for every change.
     */
    @Override
    public void notifyDataSetChanged() {
        activity.populateLayout();
    }

    /**
     * otherReasonEdit and otherReasonLength are set only for the other row's layout.
     */
    private static class ReasonViewHolder {
        private TextView reasonText;
        private CheckBox checkBox;
        private EditText otherReasonEdit;
        private TextView otherReasonLength;
    }
}
