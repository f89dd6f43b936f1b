package com.dalsavio;

/**
 * Started by ServiceGridAdapter (tile dth_activation): the DTH connection screen. Only the class is written so far, for the screens that start it to compile.
 */
public class DTHActivation_connection extends BaseActivity {
}
