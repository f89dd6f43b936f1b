package com.dalsavio;

/**
 * Started by ServiceGridAdapter (tile lbl_prepaid) and ServiceListAdapter (group pr, extras oprid, serid, oprCode, serName, planLink, position, remarks, oprservicetype, operhelp): the prepaid recharge screen. Only the class is written so far, for the screens that start it to compile.
 */
public class Prepaid extends BaseActivity {
}
