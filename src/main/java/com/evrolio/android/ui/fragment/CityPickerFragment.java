/*
 * Shows a list of regions so the user can pick a city, with a RegionPresenter that loads the data
 * and calls back through bindRegions, bindRegion and the loading methods. When the presenter
 * reports a selected region, tapping a row pushes a new instance of this fragment for that row and
 * hides this one, so picking goes down one level at a time. Otherwise the tap ends the activity
 * with the picked region as its result. The region passed to newInstance reaches the presenter in
 * onCreate(Bundle), which runs before onCreateView, so initViews can already ask the presenter for
 * its state.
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
import com.evrolio.android.network.result.Region;
import com.evrolio.android.presenter.verify.impl.RegionPresenter;
import com.evrolio.android.ui.adapter.CityAdapter;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.verify.view2.RegionView;

import java.util.List;

public class CityPickerFragment extends BaseLoadingFragment implements RegionView {
    private ListView listView;
    private CityAdapter adapter;
    private View locationHeader;
    private View locationContainer;
    private TextView provinceText;
    private View allCityHeader;

    private RegionPresenter presenter;

    public static CityPickerFragment newInstance(Region city) {
        CityPickerFragment fragment = new CityPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("city", city);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initPresenter() {
        presenter = new RegionPresenter(this);
    }

    private void addAllCityHeader() {
        allCityHeader = LayoutInflater.from(getActivity()).inflate(R.layout.edit_user_city_all_header, listView, false);
        UiUtils.addHeaderViews(listView, adapter, allCityHeader);
    }

    /**
     * The loading, failure and reload views are wired only when a region is selected, and the
     * reload button then asks the presenter to load the regions again.
     */
    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new CityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on header rows are ignored, and the position is shifted by the header count
                // to index the adapter: with two headers, position 2 is adapter item 0.
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }
                Region clickedCity = (Region) adapter.getItem(position - listView.getHeaderViewsCount());
                // The presenter's state is read at tap time, not when the list was built.
                if (presenter.isRegionSelected()) {
                    // The child fragment is added over this one, this one is hidden, and the step
                    // goes on the back stack, so Back removes the child and shows this list again.
                    CityPickerFragment fragment = CityPickerFragment.newInstance(clickedCity);
                    android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, fragment);
                    transaction.hide(CityPickerFragment.this);
                    transaction.addToBackStack("next_level");
                    transaction.commit();
                } else {
                    // At the last level the tapped region is the final answer.
                    returnResult(clickedCity);
                }
            }
        });
        if (presenter.isRegionSelected()) {
            setupLoadingViews(view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.showRegionPicker();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_user_city, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void bindRegions(List<Region> regions) {
        adapter.setRegions(regions);
    }

    @Override
    public BaseLoadingFragment getLoadingHost() {
        return this;
    }

    @Override
    public void bindRegion(final Region city) {
        // The all-city header is taken out and then passed again after the location header, so the
        // two are given to addHeaderViews with the location header first.
        listView.removeHeaderView(allCityHeader);
        locationHeader = LayoutInflater.from(getActivity()).inflate(R.layout.edit_user_city_location_header, listView, false);
        locationContainer = locationHeader.findViewById(R.id.user_location_container);
        provinceText = (TextView) locationHeader.findViewById(R.id.user_province);
        provinceText.setText(city.getInfo());
        UiUtils.addHeaderViews(listView, adapter, locationHeader, allCityHeader);
        // Tapping the location header returns the bound region directly, with no further level.
        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(city);
            }
        });
    }

    /**
     * Finishes with result code 278, putting the chosen region under "city" and the presenter's
     * current region under "parent_city".
     */
    public void returnResult(Region city) {
        Intent intent = new Intent();
        intent.putExtra("city", city);
        intent.putExtra("parent_city", presenter.getRegion());
        getActivity().setResult(278, intent);
        getActivity().finish();
    }

    @Override
    public void dismissLoading() {
        LoadingManager.getInstance().dismiss(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps an existing presenter rather than replacing it.
        if (presenter == null) {
            initPresenter();
        }
        // Without arguments, or without a "city" entry, the presenter keeps no region from here.
        if (getArguments() != null) {
            Region region = getArguments().getParcelable("city");
            if (region != null) {
                presenter.setRegion(region);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The picker is requested while the region is still set, and only after that is the region
        // cleared.
        presenter.showRegionPicker();
        if (presenter.isRegionSelected()) {
            presenter.clearRegion();
        }
        // listView and adapter exist by now, because onCreateView has already run.
        addAllCityHeader();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved under "city", the same key onCreate(Bundle) reads from the arguments.
        bundle.putParcelable("city", presenter.getRegion());
    }

    @Override
    public void showLoading() {
        // Loading dialogs go through the LoadingManager singleton, keyed by the host activity.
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
