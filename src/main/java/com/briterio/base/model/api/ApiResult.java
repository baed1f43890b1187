package com.briterio.base.model.api;

import java.util.List;

/**
 * One page of a list from the festival API: {"data": [...], "page": 1, "pages": 3}.
 */
public class ApiResult<T> {
    public List<T> data;
    public int page;
    public int pages;
}
