/*
 * Fills an order summary's unit price, quantity, paid amount and original amount views from an
 * Order, using only the first goods entry for price and count. bind is the entry point. It renders
 * the paid amount with a resized first character and shows the original amount only when it
 * differs from the amount paid.
 */
package com.evrolio.android.ui.order;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.result.Goods;
import com.evrolio.android.network.result.Order;
import com.evrolio.android.util.StringUtils2;

public class OrderPriceHelper {
    private TextView priceText;
    private TextView countText;
    private TextView amountText;
    private TextView originalAmountText;

    public OrderPriceHelper(TextView priceText, TextView countText, TextView amountText, TextView originalAmountText) {
        this.priceText = priceText;
        this.countText = countText;
        this.amountText = amountText;
        this.originalAmountText = originalAmountText;
    }


    private void formatAmount(Order order, Context context) {
        String text =  context.getResources().getString(R.string.rmb_symbol) +StringUtils2.formatAmount(order.getAmount());
        SpannableString spannableString = new SpannableString(text);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(StringUtils2.dpToPx(8.0F));
        // The span covers index 0 up to 1 exclusive, so only the first character of the text is
        // resized to StringUtils2.dpToPx(8.0F) pixels; the rest keeps the view's own size.
        spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountText.setText(spannableString);
    }

    public void bind(Order order, Context context) {
        // The goods list must hold at least one entry; only the first is shown.
        Goods goods = order.getGoods_list().get(0);
        String priceStrig = context.getResources().getString(R.string.rmb_symbol) +StringUtils2.formatAmount(goods.getPrice());
        priceText.setText(priceStrig);
        countText.setText(String.format(EvroLio.application.getResources().getString(R.string.buy_count_string), goods.getOrder_num()));
        formatAmount(order,context);
        // Example: original 100 and amount 80 give a difference of 20, so the original is shown;
        // equal values hide it.
        if (Math.abs(order.getOriginal_amount() - order.getAmount())>0) {
            originalAmountText.setVisibility(View.VISIBLE);
            String originalStr = String.format(
                    priceText.getContext().getResources().getString(R.string.price_sum),order.getOriginal_amount());
            originalAmountText.setText(originalStr);
        } else {
            // Explicitly hiding the view resets a view that was bound earlier with a differing
            // original amount.
            originalAmountText.setVisibility(View.GONE);
        }
    }

}
