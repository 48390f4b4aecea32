/*
 * Callbacks that receive the display text for a group-add result.
 */
package co.lorlalin.myparagongadget.fortnitegroup;

public interface GroupFortniteActivityView {
    void groupAddSuccess(String message);
    void groupAddError(String error);
}
