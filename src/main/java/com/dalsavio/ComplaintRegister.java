package com.dalsavio;

/**
 * Started by filters.MenuAdapter (support row txt_complaint): the complaint screen. Only the class is written so far, for the screens that start it to compile.
 */
public class ComplaintRegister extends BaseActivity {
}
