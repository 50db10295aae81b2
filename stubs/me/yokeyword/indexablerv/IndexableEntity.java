// Stand-in for the indexable list library (me.yokeyword:indexablerecyclerview): an entity the list
// groups by the first letter of its index field.
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
