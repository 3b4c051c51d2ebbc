/*
 * Shows the user's own services for one status tab in a ListView; each row reuses a ServiceHolder
 * that draws the thumbnail, title, counts and price. The holder hands button handling to
 * ServiceActionBinder and rule-violation display to ServiceIllegalBinder. Each holder is also the
 * SelectionView of its own ServiceManagePresenter, so presenter results come back through
 * selectTab, setTabCount, showLoading and dismissLoading into this adapter's refreshItem,
 * removeItem and loading flag. The status string picks the price color, and the callback fragment
 * goes to the action binder and is told when the list becomes empty.
 */
package com.evrolio.android.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.imagepick.presenter.ServiceManagePresenter;
import com.evrolio.android.imagepick.view.ServiceDetailContract;
import com.evrolio.android.mvp.home.SelectionView;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.fragment.BaseLoadingFragment;
import com.evrolio.android.ui.fragment.MyServiceFragment;
import com.evrolio.android.ui.service.ServiceActionBinder;
import com.evrolio.android.ui.service.ServiceIllegalBinder;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import java.io.File;
import java.util.List;

public class MyServiceAdapter extends BaseAdapter {
    private ListView listView;
    /**
     * Only the value "onshelf" changes anything here: it turns prices orange instead of gray.
     */
    private String status;
    private List<Service> services;
    private BaseLoadingFragment callback;
    /**
     * Set by the holders' showLoading and dismissLoading, so it reflects the loading dialog most
     * recently shown or dismissed from any row.
     */
    private boolean loading;

    public MyServiceAdapter(ListView listView, String status, BaseLoadingFragment callback) {
        this.listView = listView;
        this.status = status;
        this.callback = callback;
    }

    /**
     * Builds a new transparent dialog on each call; selectTab shows it and closes it after 2500
     * ms.
     */
    private Dialog createRefreshDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_service_refresh_succes);
        dialog.getWindow().setWindowAnimations(R.style.centerDialogAnim);
        UiUtils.setupTransparentDialog(dialog);
        return dialog;
    }

    /**
     * Removes by list index. When the list becomes empty, the callback must be a MyServiceFragment
     * for the cast to succeed, and it is told to show its no-more state before the redraw.
     */
    public void removeItem(int position) {
        services.remove(position);
        if (ListUtils.isEmpty(services)) {
            ((MyServiceFragment) callback).showNoMore();
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public void setServices(List<Service> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The position is ignored, and the whole list is redrawn.
     */
    public void refreshItem(int position) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(services);
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.safeGet(services, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .my_service_list_item, parent, false);
            // The holder creates its presenter in the constructor but its two binders only in
            // bindViews, so bindViews must run before the first bind.
            holder = new ServiceHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ServiceHolder) convertView.getTag();
        }
        holder.bind(services.get(position), position);
        return convertView;
    }

    private class ServiceHolder implements SelectionView {
        private ImageView thumbnail;
        private TextView titleView;
        private TextView sloganView;
        private TextView priceView;
        private TextView soldNumberView;
        private TextView favoriteCountView;
        private ImageView favoriteIcon;
        private ImageView illegalIcon;
        private TextView editButton;
        private TextView opButton;
        private TextView deleteButton;
        private View container;
        private View divider;
        private TextView breakRuleReason;
        private View breakRuleDivider;
        private ServiceDetailContract imagePresenter;
        private ServiceActionBinder opPresenter;
        private ServiceIllegalBinder breakRulePresenter;
        /**
         * Row index from the latest bind, which is passed on to the action binder.
         */
        private int position;

        public ServiceHolder() {
            // The presenter reports back to this holder, so ServiceHolder implements
            // SelectionView.
            imagePresenter = new ServiceManagePresenter(this);
        }

        private void bindViews(View view) {
            thumbnail = (ImageView) view.findViewById(R.id.service_thumbnail);
            titleView = (TextView) view.findViewById(R.id.service_title);
            sloganView = (TextView) view.findViewById(R.id.service_slogan);
            priceView = (TextView) view.findViewById(R.id.service_price);
            soldNumberView = (TextView) view.findViewById(R.id.service_sold_number);
            favoriteCountView = (TextView) view.findViewById(R.id.service_favorite_count);
            favoriteIcon = (ImageView) view.findViewById(R.id.is_favorite);
            illegalIcon = (ImageView) view.findViewById(R.id.service_illegal_icon);
            editButton = (TextView) view.findViewById(R.id.my_service_edit);
            opButton = (TextView) view.findViewById(R.id.my_service_op);
            deleteButton = (TextView) view.findViewById(R.id.my_service_delete);
            divider = view.findViewById(R.id.wide_divider);
            breakRuleDivider = view.findViewById(R.id.break_rule_divider);
            breakRuleReason = (TextView) view.findViewById(R.id.break_rule_reason);
            opPresenter = new ServiceActionBinder(opButton, deleteButton, editButton,
                    imagePresenter, callback);
            breakRulePresenter = new ServiceIllegalBinder(illegalIcon, breakRuleDivider,
                    breakRuleReason);
            container = view.findViewById(R.id.user_interface_container);
            container.setOnClickListener(null);
        }

        private void bindPrice(Service service) {
            String price;
            // A whole number prints without decimals: 120.0 becomes "120". A value exact to one
            // decimal keeps one place: 12.5 gives round(125.0)/10 = 12.5, so "12.5". Anything
            // else, such as 12.34, goes to StringUtils2.formatAmount.
            if (service.getPrice() == (int) service.getPrice()) {
                price = String.valueOf((int) service.getPrice());
            } else if (Math.round(service.getPrice() * 10d) / 10d == service.getPrice()) {
                price = String.format("%.1f", service.getPrice());
            } else {
                price = StringUtils2.formatAmount(service.getPrice());
            }
            if ("onshelf".equals(status)) {
                priceView.setTextColor(EvroLio.application.getResources().getColor
                        (R.color.text_color_orange));
            } else {
                priceView.setTextColor(EvroLio.application.getResources().getColor
                        (R.color.text_color_gray2));
            }
            // The span covers only index 0 to 1, so just the prefix character is sized at 14dp and
            // the digits keep the view's own text size.
            SpannableString spannableString = new SpannableString("\uffe5" + price);
            spannableString.setSpan(new AbsoluteSizeSpan(StringUtils2.dpToPx(14f)), 0, 1, Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(spannableString);
        }

        private void bind(Service service, int position) {
            imagePresenter.setService(service);
            this.position = position;
            // A thumb starting with "http" is remote and gets the square-thumbnail suffix from
            // OssImageUrls plus a placeholder; anything else is loaded as a local file path.
            if (service.getThumb().startsWith("http")) {
                com.squareup.picasso.Picasso.with(thumbnail.getContext()).load(service.getThumb() + OssImageUrls
                        .squareThumbnailUrl()).placeholder(R.drawable.small_default_image).into(thumbnail);
            } else {
                com.squareup.picasso.Picasso.with(thumbnail.getContext()).load(new File(service.getThumb())).into(thumbnail);
            }
            titleView.setText(service.getTitle());
            sloganView.setText(service.getSlogan());
            // Counts above 99999 show the capped text "99999+" instead of the number.
            soldNumberView.setText("成交" + (service.getFinish_order_num() > 99999 ? "99999+" :
                    service.getFinish_order_num()) + "笔");
            favoriteCountView.setText(service.getFavorite_num() + "人收藏");
            bindPrice(service);
            // Runs after this.position is updated, so the action binder receives the current row
            // index.
            opPresenter.bind(service, this.position);
            breakRulePresenter.bind(service);
            // The top row hides its wide divider; both branches are needed because rows are
            // recycled.
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void selectTab(int position) {
            // The presenter's selectTab serves as a refresh signal here: the position only goes to
            // refreshItem, which redraws everything, and then the success dialog is shown.
            refreshItem(position);
            final Dialog dialog = createRefreshDialog(deleteButton.getContext());
            dialog.show();
            // The dismiss is posted on the delete button's view, and the isShowing check skips a
            // dialog that has already been closed.
            deleteButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 2500);
        }

        @Override
        public void setTabCount(int count) {
            // setTabCount serves as the remove signal: its argument is used as the list index of
            // the row to drop.
            removeItem(count);
        }

        @Override
        public void dismissLoading() {
            // The loading dialog belongs to the activity found from the delete button's context,
            // the same one showLoading used.
            LoadingManager.getInstance().dismiss(UiUtils.findActivity(deleteButton));
            loading = false;
        }

        @Override
        public BaseActivity getBaseActivity() {
            return (BaseActivity) UiUtils.findActivity(deleteButton);
        }

        @Override
        public void showLoading() {
            LoadingManager.getInstance().show(UiUtils.findActivity(deleteButton));
            loading = true;
        }
    }
}
