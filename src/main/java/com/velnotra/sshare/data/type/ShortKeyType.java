/*
 * Keyboard shortcuts, each with a combined name and the individual key names, such as ctrl, shift
 * and delete.
 */
package com.velnotra.sshare.data.type;

public enum ShortKeyType {
    CTRL_C("ctrl+c", "ctrl", "c"),
    CTRL_V("ctrl+v", "ctrl", "v"),
    CTRL_SHIFT_DEL("ctrl+shift+delete", "ctrl", "shift", "delete"),
    CTRL_F4("ctrl+f4", "ctrl", "f4"),
    ;
    public final String name;
    public final String[] values;

    ShortKeyType(String name, String... values) {
        this.name = name;
        this.values = values;
    }
}
