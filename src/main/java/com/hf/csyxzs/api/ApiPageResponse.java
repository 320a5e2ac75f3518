package com.hf.csyxzs.api;

import java.util.List;

/**
 * One page of a paged list; end is set on the last page.
 */
public class ApiPageResponse<T> {

    private List<T> results;
    /**
     * Once true, ask for no further pages; results may still hold items.
     */
    private boolean end;

    public List<T> getResults() {
        return results;
    }

    public boolean isEnd() {
        return end;
    }
}
