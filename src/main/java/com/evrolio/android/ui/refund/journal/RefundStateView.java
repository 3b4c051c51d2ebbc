/*
 * Base for every refund journal bubble. It keeps the user flags and the inflated row, finds the
 * shared time, name, dot and time-row views, then hands off to the subclass's initViews. bind
 * applies the subclass theme and then writes the record time; subclasses call it first, before
 * filling their own text. Helpers load proof thumbnails with Picasso and attach viewers that
 * receive the whole list and the tapped position.
 */
package com.evrolio.android.ui.refund.journal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.Journal;
import com.evrolio.android.network.result.Proof;
import com.evrolio.android.network.result.RefundDetail;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.listener.ProofDialogClickListener;
import com.evrolio.android.ui.listener.ProofImageClickListener;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public abstract class RefundStateView {
    //退款时间
    protected TextView refundTime;
    //发送方名称
    protected TextView refundName;
    //灰色圆点
    protected ImageView refundGrayCircle;
    //当前用户是否为买家
    protected boolean isActor;
    //是否显示为自己一侧的气泡样式
    protected boolean isSelfSide;
    protected View rootView;
    private View timeContainer;


    /**
     * findViews runs before initViews so subclasses can use the shared views there. Both run
     * inside this constructor, before a subclass's field initializers, so fields assigned in
     * initViews must have no initializer or they would be reset afterwards.
     */
    public RefundStateView(boolean isActor, boolean isSelfSide, View rootView) {
        this.isActor = isActor;
        this.isSelfSide = isSelfSide;
        this.rootView = rootView;
        findViews();
        initViews();
    }

    /*
        在子View中找到基础的views
     */
    private void findViews() {
        refundTime = (TextView) rootView.findViewById(R.id.refund_time);
        refundName = (TextView) rootView.findViewById(R.id.refund_name);
        refundGrayCircle = (ImageView) rootView.findViewById(R.id.refund_gray_circle);
        timeContainer = rootView.findViewById(R.id.time_container);
    }


    protected abstract void initViews();


    protected void loadImage(Context context, String url, ImageView imageView) {
        // The URL gets the suffix from OssImageUrls.refundDetailProofImage() appended before
        // loading.
        Picasso.with(context).load(url + OssImageUrls.refundDetailProofImage()).into(imageView);
    }

    protected void loadProofImage(ImageView imageView, int position, List<Proof> proof_list) {
        loadImage(imageView.getContext(), proof_list.get(position).getImage(), imageView);
        // The cast requires the caller's list to be an ArrayList at runtime; otherwise it throws
        // ClassCastException.
        imageView.setOnClickListener(new ProofImageClickListener(imageView.getContext(), (ArrayList<Proof>) proof_list, position));
    }

    protected void loadProofImageList(ImageView imageView, int position, List<Proof> proof_list) {
        loadImage(imageView.getContext(), proof_list.get(position).getImage(), imageView);
        imageView.setOnClickListener(new ProofDialogClickListener(imageView.getContext(), proof_list, position));
    }

    protected void showRecordTime(Journal journal) {
        // A null journal leaves the time text untouched.
        if (journal != null) {
            refundTime.setText(StringUtils2.formatTime(journal.getRecord_time()));

        }
    }

    public void bind(RefundDetail refundDetail, Journal journal) {
        applyTheme();
        showRecordTime(journal);
    }


    protected abstract void applyTheme();

    protected void hideTimeContainer(){
        timeContainer.setVisibility(View.GONE);
    }

    public View getRootView() {
        return rootView;
    }
}
