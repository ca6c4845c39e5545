/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a full-screen
 * MIDP 2.0 Canvas with only what the game's canvas uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
