/*
 * Lays out a service detail page as one list: banner, info, an optional block of up to two rates
 * under a rate-count header, an optional honor row, the content row, one row per content image,
 * and a footer. setService derives rateCount and hasHonors. getItemCount, getItemViewType,
 * onBindViewHolder and the position helpers all compute rows from those two values, so a layout
 * change must touch all of them. Comment rows are reset on attach, taken off the event bus on
 * detach and cleaned up on recycle. Banner updates go through a payload bind.
 */
package com.evrolio.android.ui.adapter2;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.imagepick.view.ServiceManageContract;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.banner.CommentCountViewHolder;
import com.evrolio.android.ui.viewholder.EmptyViewHolder;
import com.evrolio.android.ui.banner.ServiceBannerViewHolder;
import com.evrolio.android.ui.banner.ServiceCommentViewHolder;
import com.evrolio.android.ui.banner.ServiceContentHolder;
import com.evrolio.android.ui.banner.ServiceHonorViewHolder;
import com.evrolio.android.ui.banner.ServiceImageHolder;
import com.evrolio.android.ui.banner.ServiceInfoHolder;
import com.evrolio.android.ui.util.ListUtils;

import java.util.HashMap;
import java.util.List;

public class ServiceDetailAdapter extends RecyclerView.Adapter {

    private ServiceManageContract listener;
    private Service service;
    private int mode;
    /**
     * Shared with every image holder through bindImage, and cleared whenever a new service is set.
     */
    private HashMap<String, Point> imageSizes = new HashMap<>();
    private Context context;
    /**
     * Number of rate rows shown, capped at 2 by setService.
     */
    private int rateCount = 0;
    private boolean hasHonors = false;

    public ServiceDetailAdapter(ServiceManageContract listener, int mode, Context context) {
        this.listener = listener;
        this.mode = mode;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The base of 3 counts banner, info and content. The rate header adds one when rates
        // exist, then come one row per content image, the honor row and the footer. For example, 2
        // rates, honors and 3 images give 3+2+1+3+1+1 = 11. Requires setService to have run first.
        int count = 3 + rateCount;
        if (rateCount > 0) {
            count = count + 1;
        }
        count = count + service.getImage_content().size();
        if (hasHonors) {
            count += 1;
        }
        count += 1;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int TYPE_BANNER = 1;
        int TYPE_INFO = 2;
        int TYPE_RATE = 3;
        int TYPE_RATE_COUNT = 4;
        int TYPE_CONTENT = 5;
        int TYPE_IMAGE = 6;
        int TYPE_HONOR = 8;
        int TYPE_FOOTER = 9;
        // The footer is checked first, so it wins over the rules below at the last position.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        if (position == 0) {
            return TYPE_BANNER;
        }
        if (position == 1) {
            return TYPE_INFO;
        }
        // Example with 2 rates, honors and 3 images: 2 is the header, 3 and 4 are rates, 5 is
        // honor, 6 is content and 7 to 9 are images.
        if (rateCount > 0) {
            if (hasHonors) {
                if (position == 2) {
                    return TYPE_RATE_COUNT;
                } else if (position <= rateCount + 2)
                    return TYPE_RATE;
                else if (hasHonors && position == 3 + rateCount) {
                    return TYPE_HONOR;
                } else if (position == 3 + rateCount + 1) {
                    return TYPE_CONTENT;
                } else {
                    return TYPE_IMAGE;
                }
            } else {
                if (position == 2) {
                    return TYPE_RATE_COUNT;
                } else if (position <= rateCount + 2)
                    return TYPE_RATE;
                else if (position == 3 + rateCount) {
                    return TYPE_CONTENT;
                } else {
                    return TYPE_IMAGE;
                }
            }
        } else {
            //no rate
            if (hasHonors) {
                // Without rates, the honor row takes position 2 when present and pushes content to
                // 3.
                if (position == 2)
                    return TYPE_HONOR;
                else if (position == 3)
                    return TYPE_CONTENT;
                else
                    return TYPE_IMAGE;
            } else {
                if (position == 2)
                    return TYPE_CONTENT;
                else {
                    return TYPE_IMAGE;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        int TYPE_BANNER = 1;
        int TYPE_INFO = 2;
        int TYPE_RATE = 3;
        int TYPE_RATE_COUNT = 4;
        int TYPE_CONTENT = 5;
        int TYPE_IMAGE = 6;
        int TYPE_EMPTY = 7;
        int TYPE_HONOR = 8;
        int TYPE_FOOTER = 9;
        // Type numbers must match getItemViewType. An unmatched type returns a null holder.
        if (viewType == TYPE_BANNER) {
            view = inflater.inflate(R.layout.service_detail_top_view, parent, false);
            holder = new ServiceBannerViewHolder(view);
        } else if (viewType == TYPE_INFO) {
            view = inflater.inflate(R.layout.service_detail_title_view, parent, false);
            holder = new ServiceInfoHolder(view);
        } else if (viewType == TYPE_RATE) {
            view = inflater.inflate(R.layout.service_detail_rate_view, parent, false);
            holder = new ServiceCommentViewHolder(view, listener);
        } else if (viewType == TYPE_CONTENT) {
            view = inflater.inflate(R.layout.service_detail_content_view, parent, false);
            holder = new ServiceContentHolder(view);
        } else if (viewType == TYPE_IMAGE) {
            view = inflater.inflate(R.layout.service_detail_image_list, parent, false);
            holder = new ServiceImageHolder(view);
        } else if (viewType == TYPE_RATE_COUNT) {
            view = inflater.inflate(R.layout.service_detail_rate_header, parent, false);
            holder = new CommentCountViewHolder(view);
        } else if (viewType == TYPE_EMPTY) {
            view = inflater.inflate(R.layout.list_footer_no_more, parent, false);
            holder = new EmptyViewHolder(view);
        } else if (viewType == TYPE_HONOR) {
            view = inflater.inflate(R.layout.service_detail_honor_view, parent, false);
            holder = new ServiceHonorViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = inflater.inflate(R.layout.service_detail_footer, parent, false);
            holder = new EmptyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Recycled comment holders get onRecycle, and info holders unregister before the holder is
        // reused.
        if (holder instanceof ServiceCommentViewHolder) {
            ((ServiceCommentViewHolder) holder).onRecycle();
        } else if (holder instanceof ServiceInfoHolder) {
            ((ServiceInfoHolder) holder).unregister();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rate rows start at position 3, so position 3 reads rate 0. The second argument is true
        // when the row shows the list's last entry, as position 4 does with two rates.
        if (holder instanceof ServiceBannerViewHolder) {
            ((ServiceBannerViewHolder) holder).bind(service);
        } else if (holder instanceof ServiceInfoHolder) {
            ((ServiceInfoHolder) holder).bind(service);
        } else if (holder instanceof ServiceCommentViewHolder) {
            ((ServiceCommentViewHolder) holder).bind(service.getRate().getList().get(position - 3), position - 2 == service.getRate().getList().size());
        } else if (holder instanceof ServiceContentHolder) {
            ((ServiceContentHolder) holder).bind(service, service.getImage_content().size() > 0);
        } else if (holder instanceof ServiceImageHolder) {
            // Counts every row above the first image, the same way getItemCount does. With 2 rates
            // and honors, baseCount is 7 and position 7 reads image 0.
            int baseCount = 3;
            if (rateCount > 0) {
                baseCount += rateCount + 1;
            }
            if (hasHonors) {
                baseCount += 1;
            }
            int index = position - baseCount;
            ((ServiceImageHolder) holder).bindImage(service.getImage_content().get(index), imageSizes, context);
        } else if (holder instanceof CommentCountViewHolder) {
            ((CommentCountViewHolder) holder).bind(service);
        } else if (holder instanceof ServiceHonorViewHolder) {
            ((ServiceHonorViewHolder) holder).bindHonors(service.getHonor_list());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full bind. Otherwise only a banner uses the first payload,
        // the Integer sent by notifyRateChanged, and other holders ignore it.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof ServiceBannerViewHolder) {
                ((ServiceBannerViewHolder) holder).scrollContentTo((Integer) payloads.get(0));
            }
        }
    }

    public void setService(Service service) {
        this.service = service;
        if (this.service.getRate() != null) {
            // Counts above 2 are clipped, so a count of 5 still shows two rows. The rate list must
            // hold at least that many entries because onBindViewHolder reads them by index.
            rateCount = this.service.getRate().getCount() > 2 ? 2 : this.service.getRate().getCount();
        } else {
            rateCount = 0;
        }
        // Sizes cached for the previous service are dropped before the new images bind.
        imageSizes.clear();
        hasHonors = !ListUtils.isEmpty(service.getHonor_list());
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof ServiceCommentViewHolder) {
            ((ServiceCommentViewHolder) holder).onReset();
        }
    }

    public int getRatePosition() {
        // A null service or a zero rate count means there is no rate block; otherwise the header
        // sits at position 2.
        if (service == null || service.getRate().getCount() == 0)
            return -1;
        return 2;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof ServiceCommentViewHolder) {
            ((ServiceCommentViewHolder) holder).unregisterFromEventBus();
        }
    }

    public int getHonorPosition() {
        // Same rule as getItemViewType: position 2 without rates, otherwise right after the header
        // and rates, which gives 5 for two rates.
        return hasHonors ? (rateCount == 0 ? 2 : 3 + rateCount) : -1;
    }

    public void notifyRateChanged(int key) {
        // Sent as a payload to position 0, so only the banner is partly rebound and scrolls to
        // key.
        notifyItemChanged(0, key);
    }

    public int getFooterPosition() {
        // Returns the position just after the rate and honor rows. That is 2 with neither, 3 with
        // honors only, 3+rateCount with rates only and 4+rateCount with both, so 6 for two rates
        // and honors.
        if (rateCount > 0) {
            if (hasHonors) {
                return 4 + rateCount;
            }
            return 3 + rateCount;
        } else {
            if (hasHonors) {
                return 3;
            }
            return 2;
        }
    }
}
