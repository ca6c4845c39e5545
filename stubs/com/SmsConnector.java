/*
 * Stand-in for the SMS payment SDK, which no registry serves. It only keeps the MIDlet
 * that STA hands it; no message is ever sent from here.
 */
package com;

import javax.microedition.midlet.MIDlet;

public final class SmsConnector {

    private static MIDlet midlet;

    public static void setMidlet(MIDlet m) {
        midlet = m;
    }
}
