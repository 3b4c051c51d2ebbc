/*
 * Keeps the publish form's channel choice and, for channels other than "online", the selected
 * region and its parent, filled from a picker result, from an existing service, or from default
 * preferences. Validation and the getters treat the literal channel "online" as needing no region,
 * while save and restore handle region keys only for the literal "offline". When persistEnabled is
 * false, save, restore and clear return at once, so the state lives only in memory.
 */
package com.evrolio.android.publish.item;

import android.content.Intent;

import com.evrolio.android.R;
import com.evrolio.android.mvp.serviceedit.ServiceEditView;
import com.evrolio.android.network.result.MyServiceInfo;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.publish.item.contract.RegionItem;
import com.evrolio.android.storage.Preferences;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.activity.PublishChannelActivity;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class ChannelFieldPresenter implements RegionItem {
    private String channel;
    private Region region;
    private Region parentRegion;
    private ServiceEditView view;
    private boolean persistEnabled = true;

    public ChannelFieldPresenter(ServiceEditView view, boolean persistEnabled) {
        this.view = view;
        this.persistEnabled = persistEnabled;
    }

    @Override
    public String getRegionName() {
        return channel;
    }

    @Override
    public void loadFromIntent(Intent data) {
        // Any extra missing from the intent leaves the matching field null; only region gets a
        // substitute below.
        channel = data.getStringExtra("channel");
        region = data.getParcelableExtra("region");
        parentRegion = data.getParcelableExtra("parent_city");

        // A placeholder with id -1 and empty info keeps getRegionId from reading a null region,
        // while hasRegion still rejects it for non-online channels because its info is empty.
        if (region == null) {
            region = new Region();
            region.setRegion_id(-1);
            region.setName(null);
            region.setInfo("");
        }
    }

    @Override
    public void loadFromService(MyServiceInfo info) {
        channel = info.getChannel();

        // A null region from the service keeps whatever region was already held rather than
        // clearing it.
        if (info.getRegion() != null) {
            region = info.getRegion();
        }

        // The parent comes from the region's city, so a region without a city leaves parentRegion
        // as it was.
        if (region != null && region.getCity() != null) {
            parentRegion = region.getCity();
        }
    }

    @Override
    public Region getRegion() {
        // For channel "online" the region is hidden even if one is held.
        return isOnline() ? null : region;
    }

    @Override
    public Integer getRegionId() {
        // For any channel other than "online", including an empty one, region must be non-null
        // before this is called.
        return isOnline() ? null : region.getRegion_id();
    }

    @Override
    public void openRegionPicker() {
        // Hands the current channel, region and parent to the picker under request code 4098.
        PublishChannelActivity.startForResult(view.getBaseActivity(), channel, region, parentRegion, 4098);
    }

    @Override
    public boolean hasRegion() {
        // Both failures show the same completion toast. Example: channel "offline" with the
        // placeholder region from loadFromIntent has info "", so it toasts and returns false;
        // channel "online" returns true with no region at all.
        boolean valid = false;
        if (StringUtils2.isEmpty(channel)) {
            UiUtils.showToast(view.getBaseActivity(), R.string.publish_service_complete_tips);
        } else if (!channel.equals("online")) {
            if (region == null || StringUtils2.isEmpty(region.getInfo())) {
                UiUtils.showToast(view.getBaseActivity(), R.string.publish_service_complete_tips);
            } else {
                valid = true;
            }
        } else {
            valid = true;
        }
        return valid;
    }

    public boolean isOnline() {
        return "online".equals(channel);
    }

    @Override
    public boolean hasValue() {
        return !StringUtils2.isEmpty(channel);
    }

    @Override
    public void save() {
        if (!persistEnabled) {
            return;
        }

        // An empty channel writes nothing, so earlier stored values stay.
        if (!StringUtils2.isEmpty(channel)) {
            Preferences p = PreferencesFactory.createDefaultPreferences();
            p.openChain()
                    .chainPutString("publish_service_channel", channel);
            // Only "offline" stores region keys; any other non-online channel saves just its name,
            // and restore will not rebuild a region for it either.
            if ("offline".equals(channel)) {
                if (region != null) {
                    p.chainPutString("publish_service_region_name", region.getName())
                            .chainPutInt("publish_service_region_id", region.getRegion_id())
                            .chainPutString("publish_service_region_info", region.getInfo());
                }
                if (parentRegion != null) {
                    p.chainPutString("publish_service_parent_region_name", parentRegion.getName())
                            .chainPutInt("publish_service_parent_region_id", parentRegion.getRegion_id());
                }
            }
            // Ends the chain opened above, after the optional region and parent puts.
            p.commitChain();
        }
    }

    @Override
    public void restore() {
        if (!persistEnabled) {
            return;
        }

        Preferences p = PreferencesFactory.createDefaultPreferences();
        // An empty default means nothing was saved; region fields in memory are then left as they
        // are.
        channel = p.getString("publish_service_channel", "");
        if ("offline".equals(channel)) {
            // Fresh Region objects are built from the stored values, falling back to "" and 0 for
            // missing keys; no city is set on them.
            region = new Region();
            region.setName(p.getString("publish_service_region_name", ""));
            region.setRegion_id(p.getInt("publish_service_region_id", 0));
            region.setInfo(p.getString("publish_service_region_info", ""));

            parentRegion = new Region();
            parentRegion.setName(p.getString("publish_service_parent_region_name", ""));
            parentRegion.setRegion_id(p.getInt("publish_service_parent_region_id", 0));
        }
        // The view is asked to bind the channel whether or not anything was stored.
        view.bindChannel();
    }

    @Override
    public void clear() {
        if (!persistEnabled) {
            return;
        }

        Preferences p = PreferencesFactory.createDefaultPreferences();
        // Overwrites every key with empty values rather than deleting them; restore then reads
        // channel "" and skips region rebuilding. Fields in memory are not touched.
        p.openChain()
                .chainPutString("publish_service_channel", "")
                .chainPutString("publish_service_region_name", "")
                .chainPutInt("publish_service_region_id", 0)
                .chainPutString("publish_service_region_info", "")
                .chainPutString("publish_service_parent_region_name", "")
                .chainPutInt("publish_service_parent_region_id", 0)
                .commitChain();
    }
}
