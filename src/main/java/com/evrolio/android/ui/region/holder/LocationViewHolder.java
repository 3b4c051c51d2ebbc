/*
 * Shows the user's region as looked up from the network, with loading, failure and retry states.
 * ensureLocation starts the lookup once per holder. requestLocation swaps the views to a spinning
 * arc and calls getLocationByIpV2; on success it shows the region, and a tap on it passes the
 * region to NewChooseCityActivity.updateCity. On error code 100070 it shows the failure text only;
 * on any other error it shows a retry control that reruns requestLocation.
 */
package com.evrolio.android.ui.region.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.ApiException;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.network.subscriber.BaseSubscriber;
import com.evrolio.android.ui.activity.NewChooseCityActivity;
import com.evrolio.android.ui.loading.RotatingArcDrawable;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class LocationViewHolder extends RecyclerView.ViewHolder {
    private View requestLocationLoadingContainer;
    private View requestLocationRetry;
    private View userLocationContainer;
    private TextView userLocation;
    private TextView requestLocationFail;
    private View requestLocationLoading;
    /**
     * Same width formula as the hot-city slots, e.g. 268px on a 1080px screen where 92dp is 276px.
     * It is used as the location button's minimum width.
     */
    private int minWidth;
    /**
     * Guards ensureLocation only; the retry control calls requestLocation directly.
     */
    private boolean locationRequested = false;
    private RotatingArcDrawable loadingDrawable;
    /**
     * Holds the latest result; the tap handler reads this field at tap time.
     */
    private Region userRegion;

    public LocationViewHolder(View itemView) {
        super(itemView);
        minWidth = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(92f)) / 3;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        userLocationContainer = itemView.findViewById(R.id.user_location_container);
        userLocationContainer.setMinimumWidth(minWidth);
        userLocation = (TextView) itemView.findViewById(R.id.user_location);
        requestLocationFail = (TextView)itemView.findViewById(R.id.request_location_fail);
        requestLocationRetry = itemView.findViewById(R.id.request_location_retry);
        requestLocationLoadingContainer = itemView.findViewById(R.id.request_location_loading_container);
        requestLocationLoading = itemView.findViewById(R.id.request_location_loading);
    }

    private void requestLocation() {
        // A new drawable is made for each request, and the callbacks stop whichever drawable the
        // field holds when they run.
        loadingDrawable = new RotatingArcDrawable();
        loadingDrawable.setColor(0xff333333);
        loadingDrawable.setStrokeWidth(StringUtils2.dpToPx(2f));
        requestLocationLoading.setBackground(loadingDrawable);

        // While loading, the fail text and the retry control are INVISIBLE rather than GONE, so
        // they keep their space.
        userLocationContainer.setVisibility(View.GONE);
        requestLocationFail.setVisibility(View.INVISIBLE);
        requestLocationRetry.setVisibility(View.INVISIBLE);
        requestLocationLoadingContainer.setVisibility(View.VISIBLE);
        HttpManager.getInstance().getApiManagerProxy().getLocationByIpV2("default")
                .subscribe(new BaseSubscriber<BaseResult<Region>>() {
                    @Override
                    public void onNext(BaseResult<Region> regionBaseResult) {
                        super.onNext(regionBaseResult);
                        userRegion = regionBaseResult.getData();
                        userLocationContainer.setVisibility(View.VISIBLE);
                        // A tap in any host other than NewChooseCityActivity does nothing.
                        userLocationContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Activity activity = UiUtils.findActivity(v.getContext());
                                if (activity != null && activity instanceof NewChooseCityActivity) {
                                    ((NewChooseCityActivity)activity).updateCity(userRegion);
                                }
                            }
                        });
                        requestLocationFail.setVisibility(View.INVISIBLE);
                        requestLocationRetry.setVisibility(View.INVISIBLE);
                        requestLocationLoadingContainer.setVisibility(View.INVISIBLE);
                        loadingDrawable.stopAnimation();
                        userLocation.setText(userRegion.getInfo());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Calls super.onError with an IgnoreException rather than e, then chooses
                        // the view state from e itself.
                        super.onError(new IgnoreException());
                        // Error code 100070 is handled as final: no retry is offered.
                        if(e instanceof ApiException && ((ApiException) e).getErrorCode() == 100070) {
                            userLocationContainer.setVisibility(View.GONE);
                            requestLocationFail.setVisibility(View.VISIBLE);
                            requestLocationRetry.setVisibility(View.INVISIBLE);
                            requestLocationLoadingContainer.setVisibility(View.INVISIBLE);
                            loadingDrawable.stopAnimation();
                        } else {
                            userLocationContainer.setVisibility(View.GONE);
                            requestLocationFail.setVisibility(View.INVISIBLE);
                            requestLocationRetry.setVisibility(View.VISIBLE);
                            requestLocationLoadingContainer.setVisibility(View.INVISIBLE);
                            loadingDrawable.stopAnimation();
                            // The retry listener calls requestLocation, which resets the views to
                            // loading and issues a fresh request.
                            requestLocationRetry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestLocation();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Only the first call starts a request. The flag is set after requestLocation returns and does
     * not change on failure.
     */
    public void ensureLocation() {
        if(!locationRequested) {
            requestLocation();
            locationRequested = true;
        }
    }
}
