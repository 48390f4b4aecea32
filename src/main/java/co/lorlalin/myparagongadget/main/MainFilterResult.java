/*
 * Callback carrying a filter type and value, plus whether to remove it.
 */
package co.lorlalin.myparagongadget.main;

public interface MainFilterResult {

    void onFilterResult(int filterType, int filterValue, boolean isRemove);

}
