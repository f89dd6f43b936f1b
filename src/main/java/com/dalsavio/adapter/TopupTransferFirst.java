package com.dalsavio.adapter;

import com.dalsavio.BaseActivity;

/**
 * Started by ServiceGridAdapter (tile txt_topup) and TopupTransfer (back, and after a transfer): the
 * member list to pick a member to top up. Only the class is written so far, for the screens that
 * start it to compile.
 */
public class TopupTransferFirst extends BaseActivity {
}
