/*
 * Callback contract for requesting history data by offset and limit, or refreshing with a limit.
 */
package com.rallalin.clspsm.history;

public interface HistoryHandler {
    void handleloadNextData(int offset, int limit);

    void handleRefresh(int limit);
}
