/*
 * Declares what a group screen lets its driver change: titles, loading and progress state, errors
 * by resource id, showing and selecting tabs, the empty state, refresh and clearing the list.
 */
package com.vmware.socialcast.ui.group;

public interface GroupView {
    public void setTitle2(String title);

    public void showTitleAndSubtitle(String title, String subtitle);

    public void setLoading(boolean loading);

    public void showError(int resourceId);

    public void showTab(int tab);

    public void selectTab(int tab);

    public void onRefresh();

    public void showEmpty();

    public void hideProgress();

    public void showProgress();

    public void clearList();
}
