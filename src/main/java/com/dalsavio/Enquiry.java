package com.dalsavio;

/**
 * Started by LoginActivity.openEnquiry: the enquiry screen. Only the class is written so far, for the screens that start it to compile.
 */
public class Enquiry extends BaseActivity {
}
