/*
 * Pairs a filter string with a QueryDTO through plain getters and setters; both stay null until
 * set.
 */
package it.quareza.pod.shared;

public class FilterQueryDTO {

    private String filter;
    private QueryDTO query;

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public QueryDTO getQuery() {
        return query;
    }

    public void setQuery(QueryDTO query) {
        this.query = query;
    }
}
