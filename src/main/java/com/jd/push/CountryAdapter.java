/*
 * Adapter for the indexed country list. The index library asks it for title rows per letter group
 * and content rows per CountryModel. Both row kinds reuse one holder type that keeps just the
 * TextView to fill.
 */
package com.jd.push;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.pingou.R;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * Rows of the country picker: a letter title row and a "name +code" row per country.
 */
public class CountryAdapter extends IndexableAdapter<CountryModel> {
    private final LayoutInflater inflater;

    public CountryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        // Title rows use the index layout and its tv_index text; content rows differ only in their
        // layout and text id.
        return new TextHolder(inflater.inflate(R.layout.item_index_title, parent, false), R.id.tv_index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        return new TextHolder(inflater.inflate(R.layout.item_city, parent, false), R.id.tv_name);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((TextHolder) holder).text.setText(indexTitle);
    }

    /**
     * A country named "China" with code "86" is shown as "China +86".
     */
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, CountryModel entity) {
        ((TextHolder) holder).text.setText(entity.getName() + " +" + entity.getCode());
    }

    /**
     * Keeps the looked-up TextView so that binding does not search the view tree on every bind.
     */
    private static class TextHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TextHolder(View itemView, int textId) {
            super(itemView);
            text = (TextView) itemView.findViewById(textId);
        }
    }
}
