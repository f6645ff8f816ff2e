// Stand-in for the MoEngage SDK's common request parameters: the request headers and the query
// parameters (device and user identifiers) that every SDK call carries.
package com.moengage.core.model;

import com.moengage.core.utils.QueryParamsBuilder;

import java.util.Map;

public class RequestParams {
    public final Map<String, String> headers;
    public final QueryParamsBuilder queryParams;

    public RequestParams(Map<String, String> headers, QueryParamsBuilder queryParams) {
        this.headers = headers;
        this.queryParams = queryParams;
    }

    public RequestParams(RequestParams other) {
        this(other.headers, other.queryParams);
    }
}
