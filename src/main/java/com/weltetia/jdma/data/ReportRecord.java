/*
 * An immutable pair of a stored row's id, kept as text, and its event content as read from the
 * cursor.
 */
package com.weltetia.jdma.data;

/**
 * One stored event: its row id and its JSON text.
 */
public class ReportRecord {

    private final String id;
    private final String content;

    public ReportRecord(String id, String content) {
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
