package com.dalsavio;

/**
 * Started by LoginActivity (btn_sms): the SMS formats screen. Only the class is written so far, for the screens that start it to compile.
 */
public class SMSActivityList extends BaseActivity {
}
