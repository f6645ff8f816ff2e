/*
 * Response subtype carrying a list of BlockModel entries under data.
 */
package com.app.nobrokerhood.models;

import java.util.List;

public class BlockResponse extends Response {
    private List<BlockModel> data;

    public List<BlockModel> getData() {
        return data;
    }
}
