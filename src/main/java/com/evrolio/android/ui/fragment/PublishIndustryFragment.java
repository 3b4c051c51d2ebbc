/*
 * Shows a list of industries handed in by its owner and reports the tapped one to a listener.
 * setIndustries must be called before onCreateView, because the adapter receives the list there.
 * The is_first argument goes to the adapter's constructor. Item clicks look up the industry by
 * position in the same list.
 */
package com.evrolio.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrolio.android.R;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.ui.activity.PublishServiceIndustryActivity;
import com.evrolio.android.ui.adapter.IndustryAdapter2;

import java.util.List;

public class PublishIndustryFragment extends BaseLoadingFragment {

    private List<Industry> industries;
    private ListView listView;
    private boolean isFirst;
    private PublishServiceIndustryActivity.OnIndustrySelectedListener listener;
    private IndustryAdapter2 industryAdapter;

    /**
     * Runs from both onAttach and onCreateView. Repeating it is harmless because it only reads the
     * argument, and isFirst stays false without arguments.
     */
    private void loadArguments(){
        if( getArguments()!=null ){
            isFirst = getArguments().getBoolean("is_first");
        }
    }


    private void initViews(View rootView){
        listView = (ListView) rootView.findViewById(R.id.list_view);
        industryAdapter = new IndustryAdapter2(isFirst);
        industryAdapter.setIndustries(industries);
        listView.setAdapter(industryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks are ignored until setListener supplies a listener.
                if(listener!=null){
                    // Position i indexes the fragment's own list, which matches the adapter as
                    // long as both hold the same list.
                    Industry industry = industries.get(i);
                    listener.onIndustrySelected(industry);
                }
            }
        });
    }

    public static PublishIndustryFragment newInstance(boolean isFirst) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_first", isFirst);
        PublishIndustryFragment publishIndustryFragment = new PublishIndustryFragment();
        publishIndustryFragment.setArguments(bundle);
        return publishIndustryFragment;
    }

    /**
     * Android recreates fragments through this public no-argument constructor, so state must come
     * from the arguments.
     */
    public PublishIndustryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadArguments();
        View rootView = inflater.inflate(R.layout.fragment_publish_service_industry, container, false);
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loadArguments();
    }


    public void setListener(PublishServiceIndustryActivity.OnIndustrySelectedListener listener) {
        this.listener = listener;
    }


    /**
     * Stores the reference. A later call does not reach an adapter that already exists, since the
     * adapter gets the list only in initViews.
     */
    public void setIndustries(List<Industry> industries) {
        this.industries = industries;
    }
}
