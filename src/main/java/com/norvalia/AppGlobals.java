/*
 * A static list, null until assigned; this class holds no logic.
 */
package com.norvalia;

import com.norvalia.model.GridItem;

import java.util.ArrayList;

/**
 * The home grid's tiles, built once by MenuBuilder.
 */
public class AppGlobals {

    public static ArrayList<GridItem> serviceList;
}
