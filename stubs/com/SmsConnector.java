/*
 * Stand-in for the SMS payment SDK, which no registry serves. It only keeps the MIDlet
 * that STA hands it; no message is ever sent from here, and send answers unpaid (false)
 * unless a test has set paid.
 */
package com;

import javax.microedition.midlet.MIDlet;

public final class SmsConnector {

    private static MIDlet midlet;

    // Set only by a test's own call: then a message counts as sent and charged.
    public static boolean paid;

    public static void setMidlet(MIDlet m) {
        midlet = m;
    }

    // Whether the message to number went out and was charged.
    public static boolean send(String number, String text) {
        return paid;
    }
}
