/*
 * Mutable holder of a start index, an end index and a timestamp; the copy constructor and copyFrom
 * copy all three fields, so a record can be snapshotted or overwritten in place.
 */
package com.elvator.common;

public final class PositionRecord {
    public int startIndex;
    public int endIndex;
    public long timestamp;

    public PositionRecord(int start, int end, long time) {
        startIndex = start;
        endIndex = end;
        timestamp = time;
    }

    public PositionRecord(PositionRecord other) {
        startIndex = other.startIndex;
        endIndex = other.endIndex;
        timestamp = other.timestamp;
    }

    public final void copyFrom(PositionRecord other) {
        startIndex = other.startIndex;
        endIndex = other.endIndex;
        timestamp = other.timestamp;
    }
}
