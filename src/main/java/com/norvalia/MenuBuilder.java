/*
 * Fills AppGlobals.serviceList with grid tiles by pairing each label from BasePage with the icon
 * at the same index. loadServiceList must run first, because it creates a new list, and
 * loadServiceGrid then appends the member tiles after the services. Calling loadServiceGrid again
 * without loadServiceList adds the member tiles a second time.
 */
package com.norvalia;

import android.content.Context;

import com.norvalia.model.GridItem;

import java.util.ArrayList;

/**
 * Builds the home grid's tiles into AppGlobals.serviceList from BasePage's labels and icons.
 */
public class MenuBuilder {

    /** The service tiles (recharges, bills, money transfer, ...). */
    public static void loadServiceList() {
        Context context = AppController.getInstance();
        // Replaces the list, dropping any tiles from an earlier build.
        AppGlobals.serviceList = new ArrayList<>();
        add(BasePage.getServiceLabels(context), BasePage.getServiceIcons());
    }

    /** The member tiles (registration, top-up, vouchers, ...), after the services. */
    public static void loadServiceGrid() {
        Context context = AppController.getInstance();
        // Appends without clearing, so the list must already exist.
        add(BasePage.getMenuTitles(context), BasePage.getReportIcons());
    }

    private static void add(String[] titles, int[] icons) {
        // Stops at the shorter array. For example, 10 titles and 8 icons give 8 tiles, and the
        // last two titles are dropped.
        for (int i = 0; i < titles.length && i < icons.length; i++) {
            AppGlobals.serviceList.add(new GridItem(titles[i], icons[i]));
        }
    }
}
