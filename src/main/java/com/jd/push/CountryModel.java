/*
 * A City with a calling code and an index tag; the index library reads and writes the tag through
 * the IndexableEntity methods, and the pinyin it supplies goes into the lower-cased spelling.
 */
package com.jd.push;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * A country or region and its calling code. The indexed list groups it by its index tag.
 */
public class CountryModel extends City implements IndexableEntity {
    private String code;
    private String indexTag;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIndexTag() {
        return indexTag;
    }

    public void setIndexTag(String indexTag) {
        this.indexTag = indexTag;
    }

    @Override
    public String getFieldIndexBy() {
        return indexTag;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // The library can overwrite the tag here, so after indexing getIndexTag returns the
        // library's grouping value.
        this.indexTag = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        setSpelling(pinyin);
    }
}
