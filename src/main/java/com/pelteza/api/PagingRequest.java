package com.pelteza.api;

/**
 * Class represents logic related to paging processing
 */
public class PagingRequest {

    /**
     * Current page
     */
    private int currentPage;

    /**
     * Total pages
     */
    private int totalPages;

    /**
     * Return true if the total is not set yet or the current page is before the last one
     * @return True if there are more pages
     */
    public boolean hasMore() {
        return totalPages == 0 || currentPage < totalPages;
    }

    /**
     * Set current page
     * @param currentPage Current page
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Set total pages
     * @param totalPages Total pages
     */
    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Return next page number
     * @return Next page number
     */
    public int getNextPage() {
        return currentPage + 1;
    }

    /**
     * Return true if last page is loaded
     * @return True if last page is loaded
     */
    public boolean isLastPage() {
        return totalPages != 0 && currentPage == totalPages;
    }
}
