/*
 * Feeds the home screen's RecyclerView one list built from several separately supplied data sets:
 * a banner row, an industry row, an information row and a combined modules-and-ad row when they
 * have content, then, only when services exist, a service header, one row per service and an
 * optional end-of-list footer. Every position calculation repeats the same two presence tests
 * (information non-empty; modules non-empty or an ad with a non-empty thumbnail). Because of that,
 * the row order, the item count, the view types, binding and headerOffset must all change
 * together. Only setServices and setFooterVisible notify RecyclerView; the other setters need a
 * later notification before their data shows.
 */
package com.evrolio.android.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrolio.android.R;
import com.evrolio.android.network.result.BannerImage;
import com.evrolio.android.network.result.FenjieInformation;
import com.evrolio.android.network.result.HomeAd;
import com.evrolio.android.network.result.HomeModuleItem;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.network.result.SolutionInfo;
import com.evrolio.android.ui.home.BannerViewHolder;
import com.evrolio.android.ui.home.HomeModuleViewHolder;
import com.evrolio.android.ui.home.IndustryViewHolder;
import com.evrolio.android.ui.home.InformationViewHolder;
import com.evrolio.android.ui.notification.home.ServiceHeaderViewHolder;
import com.evrolio.android.ui.home.ServiceViewHolder;
import com.evrolio.android.ui.home.SolutionCategoryViewHolder;
import com.evrolio.android.ui.home.SolutionHeaderViewHolder;
import com.evrolio.android.ui.holder.publish.PlaceholderViewHolder;
import com.evrolio.android.ui.notification.SearchViewHolder;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter {

    private List<Service> services;
    private List<BannerImage> banners;
    private List<Industry> industries;
    private SolutionInfo solutionInfo;
    private List<HomeModuleItem> moduleItems;
    private List<FenjieInformation> informations;
    private HomeAd homeAd;
    /**
     * Receives the change notification in updateFavoriteCount, so it must be set before that
     * method is called.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private boolean footerVisible = false;
    private Object owner;

    public HomeAdapter(Object owner) {
        this.owner = owner;
    }

    /**
     * Maps an index in services to its adapter position: the banner, industry and service header
     * rows give 3, and the information and modules rows add one each when present. Example: with
     * both present, index 0 becomes position 5.
     */
    private int headerOffset(int position) {
        return position + 3 + (!ListUtils.isEmpty(informations) ? 1 : 0)
                + (!ListUtils.isEmpty(moduleItems) || (homeAd != null && !StringUtils2.isEmpty(homeAd.getThumb())) ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        // Without services the list ends after the module row, with no service header and no
        // footer, even when footerVisible is true. Example: information present and no modules
        // gives 3 rows.
        if (ListUtils.isEmpty(services)) {
            return +2 + (!ListUtils.isEmpty(informations) ? 1 : 0)
                    + (!ListUtils.isEmpty(moduleItems) || (homeAd != null && !StringUtils2.isEmpty(homeAd.getThumb())) ? 1 : 0);
        } else {
            // The trailing 1 is the service header. Example: 10 services, information and modules
            // present and footer shown gives 2 + 1 + 1 + 1 + 10 + 1 = 16.
            return 2 + (!ListUtils.isEmpty(informations) ? 1 : 0) +
                    (!ListUtils.isEmpty(moduleItems) || (homeAd != null && !StringUtils2.isEmpty(homeAd.getThumb())) ? 1 : 0)
                    + (footerVisible ? 1 : 0) + services.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // banner, industries, optional information and module rows, service header, services, optional footer
        boolean hasInformation = !ListUtils.isEmpty(informations);
        boolean hasModules = !ListUtils.isEmpty(moduleItems) || (homeAd != null && !StringUtils2.isEmpty(homeAd.getThumb()));
        // The checks run in order, so the optional rows claim positions 2 and 3 before the header
        // test. With information absent and modules present, position 2 is the modules row and 3
        // the header.
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 2;
        } else if (hasInformation && position == 2) {
            return 9;
        } else if (hasModules && position == 2 + (hasInformation ? 1 : 0)) {
            return 10;
        } else if (position == 2 + (hasInformation ? 1 : 0) + (hasModules ? 1 : 0)) {
            return 6;
        } else if (position == getItemCount() - 1 && footerVisible) {
            return 5;
        } else {
            return 3;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        // Each view type picks its own layout and holder; a type matched by no branch returns
        // null.
        if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_search_layout, parent, false);
            viewHolder = new SearchViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_service_banner, parent, false);
            viewHolder = new BannerViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_industry_container, parent, false);
            viewHolder = new IndustryViewHolder(view);
        } else if (viewType == 5) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer_no_more, parent, false);
            viewHolder = new PlaceholderViewHolder(view);
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_service_layout, parent, false);
            viewHolder = new ServiceViewHolder(view);
        } else if (viewType == 6) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_service_header, parent, false);
            viewHolder = new ServiceHeaderViewHolder(view);
        } else if (viewType == 8) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_solution_header, parent, false);
            viewHolder = new SolutionHeaderViewHolder(view);
        } else if (viewType == 9) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_information_layout, parent, false);
            viewHolder = new InformationViewHolder(view);
        } else if (viewType == 10) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_module_and_ad, parent, false);
            viewHolder = new HomeModuleViewHolder(view);
        }
        return viewHolder;
    }

    public void setWrappedAdapter(RecyclerView.Adapter wrapped) {
        this.wrappedAdapter = wrapped;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Lets banner and information holders stop their ongoing work when RecyclerView recycles
        // them; other holders need nothing here.
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).onViewRecycled();
        } else if (holder instanceof InformationViewHolder) {
            ((InformationViewHolder) holder).stopRotation();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Services are bound only while the list is non-empty, and the index is the position minus
        // the same offset headerOffset adds. Example: information present, no modules, position 4
        // gives index 0.
        if (holder instanceof ServiceViewHolder && services != null && services.size() > 0) {
            boolean hasInformation = !ListUtils.isEmpty(informations);
            boolean hasModules = !ListUtils.isEmpty(moduleItems) || (homeAd != null && !StringUtils2.isEmpty(homeAd.getThumb()));
            // Only the last service hides its divider. Setting false on every other row resets
            // holders reused from the last row.
            if (position - 3 - (hasInformation ? 1 : 0) - (hasModules ? 1 : 0) == services.size() - 1) {
                ((ServiceViewHolder) holder).setHideDivider(true);
            } else {
                ((ServiceViewHolder) holder).setHideDivider(false);
            }
            ((ServiceViewHolder) holder).bind(services.get(position - 3 - (hasInformation ? 1 : 0) - (hasModules ? 1 : 0)));
        } else if (holder instanceof BannerViewHolder && banners != null) {
            ((BannerViewHolder) holder).bindBanners(banners);
        } else if (holder instanceof IndustryViewHolder && industries != null) {
            ((IndustryViewHolder) holder).bindIndustries(industries);
        } else if (holder instanceof SolutionCategoryViewHolder) {
            ((SolutionCategoryViewHolder) holder).bind(solutionInfo.getCategory_list().get(position - 3));
        } else if (holder instanceof SolutionHeaderViewHolder) {
            ((SolutionHeaderViewHolder) holder).bindState(solutionInfo.isHas_more(), true);
        } else if (holder instanceof InformationViewHolder) {
            ((InformationViewHolder) holder).setInformations(informations);
        } else if (holder instanceof HomeModuleViewHolder) {
            ((HomeModuleViewHolder) holder).bind(moduleItems, homeAd);
        }
    }

    /**
     * The full refresh also picks up earlier changes from the setters that do not notify.
     */
    public void setServices(List<Service> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    /**
     * Stores both values without notifying, so the modules row appears only after a later refresh.
     * The row counts as present when the list is non-empty or the ad has a non-empty thumbnail.
     */
    public void setModulesAndAd(List<HomeModuleItem> moduleItems, HomeAd homeAd) {
        this.moduleItems = moduleItems;
        this.homeAd = homeAd;
    }

    /**
     * Acts only on an actual change, so repeated calls with the same value do nothing. The footer
     * is counted, and so reported as inserted or removed, only while services are shown.
     */
    public void setFooterVisible(boolean visible) {
        if (footerVisible != visible) {
            footerVisible = visible;
            if (ListUtils.isEmpty(services)) {
                return;
            }
            if (visible) {
                // With the flag already set, getItemCount() - 1 is the new footer's position.
                notifyItemInserted(getItemCount() - 1);
            } else {
                // With the flag cleared the count has dropped by one, so the old footer's position
                // equals the new count. Example: 16 rows with footer become 15, and position 15 is
                // removed.
                notifyItemRemoved(getItemCount());
            }
        }
    }

    /**
     * Needs services to be non-null. The found index is turned into a position by headerOffset,
     * which adds 3 and one each for the information and module rows.
     */
    public void updateFavoriteCount(int serviceId, int change) {
        int position = 0;
        // Adjusts the favourite count of the first service with that id in place, then stops
        // searching.
        for (; position < services.size(); position++) {
            Service service = services.get(position);
            if (service.getService_id() == serviceId) {
                service.setFavorite_num(service.getFavorite_num() + change);
                break;
            }
        }
        // Example: with neither row, the service at index 2 becomes position 5.
        position = headerOffset(position);
        // The notification goes to wrappedAdapter, not this adapter, using positions computed
        // here.
        wrappedAdapter.notifyItemChanged(position);
    }

    /**
     * A first call adopts the given list object; later calls add into that same object. No
     * notification is sent, so the caller must refresh.
     */
    public void appendServices(List<Service> services) {
        if (this.services == null) {
            this.services = services;
        } else {
            this.services.addAll(services);
        }
    }

    /**
     * Like the setters below, only stores the value; banners, industries and informations show
     * after the next notification.
     */
    public void setBanners(List<BannerImage> banners) {
        this.banners = banners;
    }

    public void setIndustries(List<Industry> industries) {
        this.industries = industries;
    }

    public void setInformations(List<FenjieInformation> informations) {
        this.informations = informations;
    }
}
