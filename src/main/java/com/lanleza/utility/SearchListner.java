/*
 * Abstract callback that gets a module name and a search-started flag.
 */
package com.lanleza.utility;

public abstract class SearchListner {
    public abstract void onSearch(String ModuleName, boolean searchStarted);
}
