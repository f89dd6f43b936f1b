package com.dalsavio;

/**
 * Started by filters.MenuAdapter (support row txt_complaint_status): the complaint status screen. Only the class is written so far, for the screens that start it to compile.
 */
public class ComplaintStatus extends BaseActivity {
}
