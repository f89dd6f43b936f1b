package com.dalsavio;

/**
 * Started by ServiceGridAdapter (tile txt_mdebit): the member debit screen. Only the class is written so far, for the screens that start it to compile.
 */
public class memberdebit extends BaseActivity {
}
