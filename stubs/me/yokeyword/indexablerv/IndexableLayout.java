// Stand-in for the indexable list library (me.yokeyword:indexablerecyclerview): a list of header
// groups, then the adapter's entities under a title row per letter. No side letter bar.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class IndexableLayout extends FrameLayout {
    private final RecyclerView recyclerView;
    private final List<SimpleHeaderAdapter<?>> headers = new ArrayList<>();
    private IndexableAdapter<?> adapter;
    /** Each row: a title (String) or an entity wrapper. */
    private final List<Object> rows = new ArrayList<>();

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        recyclerView.setAdapter(new RowAdapter());
        refresh();
    }

    public <T extends IndexableEntity> void addHeaderAdapter(SimpleHeaderAdapter<T> header) {
        headers.add(header);
        refresh();
    }

    /** The letter overlay is drawn in the middle; the stand-in draws none. */
    public void setOverlayStyle_Center() {
    }

    void refresh() {
        rows.clear();
        for (SimpleHeaderAdapter<?> header : headers) {
            rows.add(header.indexTitle);
            for (int i = 0; i < header.datas.size(); i++) {
                rows.add(new EntityWrapper<Object>(header.index, header.datas.get(i), -1));
            }
        }
        if (adapter != null) {
            String letter = null;
            for (EntityWrapper<?> wrapper : adapter.getWrappers()) {
                if (!wrapper.getIndex().equals(letter)) {
                    letter = wrapper.getIndex();
                    rows.add(letter);
                }
                rows.add(wrapper);
            }
        }
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == 0 ? adapter.onCreateTitleViewHolder(parent) : adapter.onCreateContentViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Object row = rows.get(position);
            final IndexableAdapter raw = adapter;
            if (row instanceof String) {
                raw.onBindTitleViewHolder(holder, (String) row);
            } else {
                raw.onBindContentViewHolder(holder, (IndexableEntity) ((EntityWrapper) row).getData());
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = holder.getAdapterPosition();
                    if (row instanceof String) {
                        if (raw.getTitleClickListener() != null) {
                            raw.getTitleClickListener().onItemClick(v, current, (String) row);
                        }
                    } else if (raw.getContentClickListener() != null) {
                        EntityWrapper wrapper = (EntityWrapper) row;
                        raw.getContentClickListener().onItemClick(v, wrapper.getOriginalPosition(), current,
                                wrapper.getData());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapter == null ? 0 : rows.size();
        }
    }
}
