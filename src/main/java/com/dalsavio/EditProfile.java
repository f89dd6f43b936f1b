package com.dalsavio;

/**
 * Started by ProfileFragment (nav_header_edit_profile): the profile edit screen. Only the class is written so far, for the screens that start it to compile.
 */
public class EditProfile extends BaseActivity {
}
