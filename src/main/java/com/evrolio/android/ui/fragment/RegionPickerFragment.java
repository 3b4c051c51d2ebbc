/*
 * Shows one level of regions in a list and turns a tap into either a deeper level or the
 * activity's result. The presenter is built in onCreate and receives the region passed as the
 * "city" argument. It must exist before onCreateView, because initViews asks it whether to add a
 * footer. It loads regions in onActivityCreated and delivers them through bindRegions into the
 * adapter. A tap when the presenter reports no parent city pushes a new instance of this fragment
 * for the tapped region onto the back stack; otherwise the activity finishes with the chosen
 * region in its result intent.
 */
package com.evrolio.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.imagepick.presenter.RegionPresenter;
import com.evrolio.android.imagepick.view.RegionSelectContract;
import com.evrolio.android.mvp.home.RegionView;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.ui.adapter.CityAdapter;
import com.evrolio.android.ui.util.LoadingDialogManager;
import com.evrolio.android.ui.util.UiUtils;

import java.util.List;

public class RegionPickerFragment extends BaseLoadingFragment implements RegionView {
    private ListView listView;
    private CityAdapter adapter;
    private RegionSelectContract presenter;
    private View headerView;

    public RegionPickerFragment() {
        // Required empty public constructor
    }

    /**
     * The region is stored under the "city" key, which onCreate reads back and hands to the
     * presenter.
     */
    public static RegionPickerFragment newInstance(Region city) {
        RegionPickerFragment fragment = new RegionPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable("city", city);
        fragment.setArguments(args);
        return fragment;
    }

    private void initPresenter() {
        presenter = new RegionPresenter(this);
    }

    private void addHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.publish_service_region_header, listView, false);
        UiUtils.addHeaderViews(listView, adapter, headerView);

    }

    private void initViews(View superView) {
        listView = (ListView) superView.findViewById(R.id.list_view);
        adapter = new CityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on header or footer rows are ignored: with one header and five regions,
                // only positions 1 through 5 pass, mapping to adapter items 0 through 4.
                if (position < listView.getHeaderViewsCount() || position > listView.getHeaderViewsCount() + adapter.getCount()-1) {
                    return;
                }
                Region city = (Region) adapter.getItem(position - listView.getHeaderViewsCount());
                if (presenter.getParentCity() == null) {
                    RegionPickerFragment fragment = RegionPickerFragment.newInstance(city);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // The new level is added on top and this one hidden rather than replaced, so
                    // pressing back pops the "next_level" entry and shows this list again.
                    fragmentTransaction.add(R.id.fragment_container, fragment);
                    fragmentTransaction.hide(RegionPickerFragment.this);
                    fragmentTransaction.addToBackStack("next_level");
                    fragmentTransaction.commit();
                } else {
                    Intent intent = new Intent();
                    // "region" defaults to the parent and is overwritten with the tapped region
                    // only when their ids differ, so tapping the entry with the parent's own id
                    // returns the parent itself.
                    intent.putExtra("region", presenter.getParentCity());
                    if (city.getRegion_id() != presenter.getParentCity().getRegion_id()) {
                        intent.putExtra("region", city);
                    }
                    intent.putExtra("parent_city", presenter.getParentCity());
                    intent.putExtra("channel", "offline");
                    // The result code is 0, the same value as Activity.RESULT_CANCELED; the choice
                    // travels only in the extras.
                    getActivity().setResult(0, intent);
                    getActivity().finish();
                }
            }
        });
        setupLoadingViews(superView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadRegions();
            }
        });
        // The footer is added only when the presenter reports the all-region mode, and the count
        // check keeps it to one.
        if (presenter.isAllRegion() && listView.getFooterViewsCount()==0) {
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.publish_service_region_footer, listView, false);
            listView.addFooterView(footerView);
            listView.setFooterDividersEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflater.inflate(R.layout.fragment_edit_user_city, container, false);
        initViews(superView);
        return superView;
    }

    @Override
    public void bindRegions(List<Region> cityList) {
        adapter.setRegions(cityList);
    }

    @Override
    public BaseLoadingFragment getLoadingHost() {
        return this;
    }

    @Override
    public void dismissLoading() {
        LoadingDialogManager.getInstance().dismiss(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created once per fragment instance, before the arguments are applied to
        // it.
        if (presenter == null) {
            initPresenter();
        }
        if (getArguments() != null) {
            Region region = getArguments().getParcelable("city");
            presenter.setSelectedRegion(region);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts once the view exists, and the header is added afterwards through UiUtils
        // together with the adapter.
        presenter.loadRegions();
        addHeaderView();
    }

    @Override
    public void showLoading() {
        LoadingDialogManager.getInstance().show(getActivity());
    }

    @Override
    public void showPageFail() {
        super.showPageFail();
    }

    @Override
    public void showPageLoading() {
        super.showPageLoading();
    }

    @Override
    public void showPageSuccess() {
        super.showPageSuccess();
    }
}
