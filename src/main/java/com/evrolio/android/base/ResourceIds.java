package com.evrolio.android.base;

import com.evrolio.android.R;

/**
 * 通用对话框用到的资源 id.
 */
public class ResourceIds {

    public static class StyleIds {
        public static final int base_dialog = R.style.dialog;
        public static final int base_center_dialog_anim = R.style.centerDialogAnim;
    }

    public static class LayoutIds {
        public static final int dialog_one_line_tips = R.layout.dialog_one_line_tips;
    }

    public static class ViewIds {
        public static final int one_line_title = R.id.one_line_title;
        public static final int one_line_tips = R.id.one_line_tips;
        public static final int one_line_submit = R.id.one_line_submit;
    }
}
