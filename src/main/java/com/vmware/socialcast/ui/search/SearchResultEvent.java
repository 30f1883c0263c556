package com.vmware.socialcast.ui.search;

import com.vmware.socialcast.model.FeedItem;

import java.util.List;

/** Event for providing results that have been fetched as part of a search. */
public class SearchResultEvent {
    public String query;
    public List<FeedItem> results;
    /**
     * A non-zero offset becomes the page MessageSearchFragment requests next. An offset of 0 marks
     * the last page, and no further pages are requested.
     */
    public int offset;
    public int count;

    /**
     * Constructor for the search result event.
     *
     * @param query the query the results were fetched for
     * @param results the list of results
     * @param offset the next page to fetch, or 0 when there are no more results
     */
    public SearchResultEvent(String query, List<FeedItem> results, int offset, int count) {
        this.query = query;
        this.results = results;
        this.offset = offset;
        this.count = count;
    }
}
