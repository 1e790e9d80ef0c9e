/*
 * Callback contract for the two dialogs: the app list calls the PInfo form of doPositiveClick, the
 * preview calls the no-argument form, and both report doNegativeClick.
 */
package jp.privilin.utils;

import java.util.EventListener;

import jp.privilin.valueset.PInfo;

public interface DialogListener extends EventListener {

    public void doPositiveClick();
    public void doPositiveClick(PInfo pInfo);
    public void doNegativeClick();
}
