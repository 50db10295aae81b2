/*
 * Shows city search results in a list and returns the tapped city to the hosting activity.
 * setCities installs the full list along with a fresh adapter that copies it. filterCities narrows
 * the adapter's copy through a Filter that matches the lowercased query against each city's
 * spelling prefix or name. A query that arrives before setCities is kept and applied once the
 * cities are set. setCities needs the view to exist first, because it configures the RecyclerView.
 */
package com.jd.wjloginclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jd.pingou.BaseFragment;
import com.jd.pingou.R;
import com.jd.push.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市搜索结果
 */
public class SearchFragment extends BaseFragment {

    /**
     * The full, unfiltered list. Each filter pass scans this list rather than the adapter's
     * narrowed copy, so every query starts from all cities.
     */
    private List<? extends City> cities;

    private CityAdapter adapter;

    private RecyclerView recyclerView;

    private TextView noResultView;

    /**
     * Holds at most one query; a later query that arrives before setCities replaces it.
     */
    private String pendingQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_city, container, false);
        noResultView = (TextView) view.findViewById(R.id.tv_no_result);
        recyclerView = (RecyclerView) view.findViewById(R.id.recy);
        return view;
    }

    /**
     * Each call builds a new adapter from the given list. Earlier filtering is therefore dropped,
     * and the whole list shows until any pending query is applied.
     */
    public void setCities(List<? extends City> cities) {
        this.cities = cities;
        adapter = new CityAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // A search typed before the cities arrived is applied to them now.
        if (pendingQuery != null) {
            filterCities(pendingQuery);
            pendingQuery = null;
        }
    }

    public void filterCities(String query) {
        if (cities == null) {
            // Before any cities are set, the query is stored lowercased for setCities to apply. A
            // null query throws here.
            pendingQuery = query.toLowerCase();
            return;
        }

        // An empty query starts no filter pass, so the list keeps whatever the last non-empty
        // query left.
        if (!TextUtils.isEmpty(query)) {
            adapter.getFilter().filter(query.toLowerCase());
        }
    }

    private class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> implements Filterable {

        class CityViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;

            public CityViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }

        /**
         * The adapter's own copy, which each publishResults replaces; the fragment's list is not
         * modified.
         */
        private List<City> cities = new ArrayList<>();

        public CityAdapter() {
            super();
            cities.clear();
            cities.addAll(SearchFragment.this.cities);
        }

        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CityViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_city, parent, false));
        }

        @Override
        public void onBindViewHolder(CityViewHolder holder, int position) {
            final City city = cities.get(position);
            holder.nameView.setText(city.getName());
            // A tapped country is returned the way the indexed list returns one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("CountryModel", city));
                    getActivity().finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return cities.size();
        }

        @Override
        public Filter getFilter() {
            // The platform Filter runs performFiltering on a worker thread and publishResults on
            // the main thread. That is why the displayed list is only swapped inside
            // publishResults.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<City> results = new ArrayList<>();
                    for (City city : SearchFragment.this.cities) {
                        // The spelling test is a case-sensitive prefix match against the already
                        // lowercased query, and the name test is a substring match. For example,
                        // query "Sh" becomes "sh" and matches any city whose spelling starts with
                        // "sh" or whose name contains "sh".
                        if (city.getSpelling().startsWith(constraint.toString()) || city.getName().contains(constraint)) {
                            results.add(city);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.count = results.size();
                    filterResults.values = results;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    ArrayList<City> cities = (ArrayList<City>) results.values;
                    CityAdapter.this.cities.clear();
                    CityAdapter.this.cities.addAll(cities);
                    // INVISIBLE rather than GONE keeps the no-result label's space in the layout
                    // when results exist.
                    if (results.count == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        noResultView.setVisibility(View.INVISIBLE);
                    }
                    notifyDataSetChanged();
                }
            };
        }
    }

}
