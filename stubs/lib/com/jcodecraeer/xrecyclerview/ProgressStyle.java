// Stand-in for XRecyclerView's ProgressStyle (not served here): names of the library's progress animations.
package com.jcodecraeer.xrecyclerview;

public class ProgressStyle {
    public static final int BallRotate = 1;
    public static final int BallSpinFadeLoader = 2;
}
