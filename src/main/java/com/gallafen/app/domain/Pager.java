package com.gallafen.app.domain;

import java.util.List;

/**
 * One page of items: where it starts, how many were asked for, and how many there are in all.
 */
public class Pager<T> {
    public final int offset;
    public final int limit;
    public final int totalCount;
    public final List<T> data;

    public Pager(int offset, int limit, int totalCount, List<T> data) {
        this.offset = offset;
        this.limit = limit;
        this.totalCount = totalCount;
        this.data = data;
    }
}
