package com.dalsavio;

/**
 * Started by LoginActivity (forgot_password): the forgotten password screen. Only the class is written so far, for the screens that start it to compile.
 */
public class ForgetPwd extends BaseActivity {
}
