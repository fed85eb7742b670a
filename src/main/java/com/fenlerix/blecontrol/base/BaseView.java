/*
 * View contract: show a titled loading state, stop it, show error text.
 */
package com.fenlerix.blecontrol.base;

public interface BaseView {
    void showLoading(String title);

    void stopLoading();

    void showErrorTip(String msg);
}
