// Stand-in for the indexable list library (me.yokeyword:indexablerecyclerview): the app's adapter
// makes and binds the title and content rows; the list groups the data by letter (A-Z, then #).
package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class IndexableAdapter<T extends IndexableEntity> {

    public interface IndexCallback<T> {
        void onFinished(List<EntityWrapper<T>> datas);
    }

    public interface OnItemTitleClickListener {
        void onItemClick(View v, int currentPosition, String indexTitle);
    }

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    private List<EntityWrapper<T>> wrappers = new ArrayList<>();
    private OnItemTitleClickListener titleClickListener;
    private OnItemContentClickListener<T> contentClickListener;
    private IndexableLayout layout;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setDatas(List<T> datas, IndexCallback<T> callback) {
        List<EntityWrapper<T>> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            T entity = datas.get(i);
            String field = entity.getFieldIndexBy() == null ? "" : entity.getFieldIndexBy();
            // The index field is only lower-cased here, and its first character picks the letter,
            // so a name that starts with a Chinese character goes under #. The library turns such
            // text into pinyin first and files it under that pinyin's first letter.
            entity.setFieldPinyinIndexBy(field.toLowerCase(Locale.ROOT));
            String letter = field.isEmpty() ? "#" : field.substring(0, 1).toUpperCase(Locale.ROOT);
            list.add(new EntityWrapper<>(letter.matches("[A-Z]") ? letter : "#", entity, i));
        }
        Collections.sort(list, new Comparator<EntityWrapper<T>>() {
            @Override
            public int compare(EntityWrapper<T> a, EntityWrapper<T> b) {
                boolean aOther = "#".equals(a.getIndex());
                if (aOther != "#".equals(b.getIndex())) {
                    return aOther ? 1 : -1;
                }
                return a.getIndex().compareTo(b.getIndex());
            }
        });
        wrappers = list;
        if (layout != null) {
            layout.refresh();
        }
        if (callback != null) {
            callback.onFinished(list);
        }
    }

    public void setOnItemTitleClickListener(OnItemTitleClickListener listener) {
        titleClickListener = listener;
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        contentClickListener = listener;
    }

    List<EntityWrapper<T>> getWrappers() {
        return wrappers;
    }

    OnItemTitleClickListener getTitleClickListener() {
        return titleClickListener;
    }

    OnItemContentClickListener<T> getContentClickListener() {
        return contentClickListener;
    }

    void attach(IndexableLayout layout) {
        this.layout = layout;
    }
}
