package com.velnotra.sshare.utils;

import android.view.View;

/**
 * Typed findViewById under a given root.
 */
public class ViewFindUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }
}
