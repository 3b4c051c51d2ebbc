/*
 * Lets the user pick a region from a list topped by an "all" header row and, after selectProvince,
 * a row for the chosen province. A presenter, given this fragment as its view in onCreate and
 * seeded from the "city" argument, loads regions and reports back through the view methods. A row
 * tap pushes a new instance of this fragment for the tapped region onto the back stack when the
 * presenter holds a region. Otherwise it hands the region to the activity via setResult with code
 * 278 and extra "city". onActivityCreated adds the header to the list built in onCreateView.
 */
package com.evrolio.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.mvp.user.RegionPickerView;
import com.evrolio.android.network.result.Region;
import com.evrolio.android.ui.verify.view.RegionPickView;
import com.evrolio.android.profile.presenter.UserRegionPresenter;
import com.evrolio.android.ui.adapter.CityAdapter;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;

import java.util.List;

public class EditUserCityFragment extends BaseLoadingFragment implements RegionPickerView {

    /**
     * Built once per instance in onCreate; its held region decides what a row tap does, and the
     * retry view and lifecycle steps all go through it.
     */
    private RegionPickView presenter;
    private ListView listView;
    private CityAdapter regionAdapter;

    /**
     * First header row; selectProvince takes it out and passes it again after a new location
     * header.
     */
    private View allHeader;
    private View locationHeader;
    private View locationContainer;
    private TextView provinceText;

    /**
     * The region is stored under "city", the same key that onCreate(Bundle) reads back and onSaveInstanceState
     * writes.
     */
    public static EditUserCityFragment newInstance(Region region) {
        EditUserCityFragment fragment = new EditUserCityFragment();
        Bundle args = new Bundle();
        args.putParcelable("city", region);
        fragment.setArguments(args);
        return fragment;
    }

    private void initPresenter() {
        presenter = new UserRegionPresenter(this);
    }

    private void addAllHeader() {
        // Needs listView and regionAdapter from initView, so it can only run after onCreateView;
        // onActivityCreated is where it is called.
        allHeader = LayoutInflater.from(getActivity()).inflate(R.layout.edit_user_city_all_header, listView, false);
        UiUtils.addHeaderViews(listView, regionAdapter, allHeader);
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);

        regionAdapter = new CityAdapter();
        listView.setAdapter(regionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on header rows are ignored, and the header count is subtracted to index the
                // adapter: with only the all header, position 0 is the header and position 3 is
                // adapter item 2.
                if (position >= listView.getHeaderViewsCount()) {
                    final Region currentRegion = (Region) regionAdapter.getItem(position - listView.getHeaderViewsCount());
                    // If the presenter holds no region yet, the tapped region is handed to a
                    // new instance placed in fragment_container. Otherwise this tap is the final
                    // choice and goes back through the activity result.
                    if (presenter.hasRegion()) {
                        // Reached when the presenter already holds a region. The new instance gets
                        // the tapped region as its argument, and this one is hidden rather than
                        // removed, so popping the next_level entry shows this list again as it
                        // was.
                        EditUserCityFragment f = EditUserCityFragment.newInstance(currentRegion);
                        android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.fragment_container, f);
                        transaction.hide(EditUserCityFragment.this);
                        transaction.addToBackStack("next_level");
                        transaction.commit();
                    } else {
                        // With no region held, the tapped region becomes the result; this block
                        // does not finish the activity itself, that happens in selectCity.
                        presenter.showLocatedRegion(currentRegion);
                        Intent data = new Intent();
                        data.putExtra("city", currentRegion);
                        getActivity().setResult(278, data);
                    }
                }
            }
        });
        setupLoadingViews(view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry view reruns the presenter's region loading.
                presenter.showRegionLoading();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_edit_user_city, container, false);
        initView(view);
        return view;
    }


    @Override
    public void bindProvinces(List<Region> allProvinces) {
        regionAdapter.setRegions(allProvinces);
    }

    @Override
    public BaseLoadingFragment getLoadingHost() {
        return this;
    }

    @Override
    public void selectProvince(final Region province) {
        listView.removeHeaderView(allHeader);
        locationHeader = LayoutInflater.from(getActivity()).inflate(R.layout.edit_user_city_location_header, listView, false);
        locationContainer = locationHeader.findViewById(R.id.user_location_container);
        provinceText = (TextView) locationHeader.findViewById(R.id.user_province);
        // The location row shows the province's info text, and tapping it returns that province as
        // the result, just like a row tap when no region is held.
        provinceText.setText(province.getInfo());
        UiUtils.addHeaderViews(listView, regionAdapter, locationHeader, allHeader);
        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.showLocatedRegion(province);
                Intent data = new Intent();
                data.putExtra("city", province);
                getActivity().setResult(278, data);
            }
        });
    }

    @Override
    public void selectCity(Region city) {
        // Closes the host activity without reading city; whatever setResult stored earlier is what
        // the caller receives.
        getActivity().finish();
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps an existing presenter if onCreate runs again on the same instance.
        if (presenter == null) {
            initPresenter();
        }
        if (getArguments() != null) {
            Region savedRegion = getArguments().getParcelable("city");
            // Without a saved region, the presenter starts empty, and taps on the list open a
            // deeper level instead of returning a result.
            if (savedRegion != null) {
                // 显示上次的选中的信息
                presenter.setRegion(savedRegion);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Loading is always started, then dismissed at once when a region was passed in; the
        // header is added last because the list exists by now.
        presenter.showRegionLoading();
        if (presenter.hasRegion()) {
            presenter.dismissRegionLoading();
        }
        addAllHeader();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter's current region goes under "city" and may be null when none was set.
        Region region = presenter.getRegion();
        outState.putParcelable("city", region);
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().show(getActivity());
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
