/*
 * Immutable pair of a stored report's row id and its JSON text, created only within the package.
 */
package com.jd.push;

/**
 * A row of {@link ReportDatabase}: its id and one report as JSON text.
 */
public class DataRecord {

    private final String id;
    private final String content;

    DataRecord(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
