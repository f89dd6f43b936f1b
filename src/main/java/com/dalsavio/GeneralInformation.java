package com.dalsavio;

/**
 * Started by filters.MenuAdapter (support row genralinfo): the general information screen. Only the class is written so far, for the screens that start it to compile.
 */
public class GeneralInformation extends BaseActivity {
}
