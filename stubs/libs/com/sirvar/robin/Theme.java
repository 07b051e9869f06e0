/*
 * Stand-in for the Robin login library (com.sirvar.robin), which no registry here serves: the
 * colours of the login screen.
 */
package com.sirvar.robin;

public enum Theme {
    LIGHT(0xFFFAFAFA, 0xFF212121),
    DARK(0xFF212121, 0xFFFAFAFA);

    final int background;
    final int text;

    Theme(int background, int text) {
        this.background = background;
        this.text = text;
    }
}
