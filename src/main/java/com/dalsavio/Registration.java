package com.dalsavio;

/**
 * Started by ServiceGridAdapter (tile txt_Registration): the member registration screen. Only the class is written so far, for the screens that start it to compile.
 */
public class Registration extends BaseActivity {
}
