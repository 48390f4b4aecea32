/*
 * Callbacks the presenter uses to hand save results back to the screen.
 */
package co.lorlalin.myparagongadget.group;

public interface GroupActivityView {
    void groupAddSuccess(String message);
    void groupAddError(String error);
}
