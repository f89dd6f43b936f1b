/*
 * Two animation resource ids kept as static constants; the class holds no logic.
 */
package com.nornenix;

/**
 * The R.anim ids this package reads through this class; each equals the R.anim field of the same name.
 */
public final class AnimIds {
    public static final int pull_in_left = R.anim.pull_in_left;
    public static final int push_out_right = R.anim.push_out_right;
}
