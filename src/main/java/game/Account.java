package game;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.SmsConnector;

/**
 * An SMS purchase: start sends the message through SmsConnector and then, on its own thread, asks
 * the confirmation url. onSuccess runs only when that answers "paid"; anything else (not sent,
 * unpaid, no answer) runs onFailure, which changes nothing but lets the waiting screen go on.
 */
abstract class Account implements Runnable {
    private String url;
    private String body;
    private String number;

    Account(String url) {
        this.url = url;
    }

    public static String getUserId() {
        return "";
    }

    /**
     * Stores the message and starts a new thread for run, so onSuccess and onFailure are called
     * off the caller's thread.
     */
    public final void start(String body, String number) {
        this.body = body;
        this.number = number;
        new Thread(this).start();
    }

    public final void run() {
        // Stays empty unless the server answered, so an unsent SMS, a url with no path after the
        // host, or any exception ends in onFailure.
        StringBuffer answer = new StringBuffer();
        try {
            if (SmsConnector.send(number, body)) {
                // The confirmation server's host comes from the STA-Host setting (app property);
                // only the path and query of url are kept.
                HttpConnection conn = (HttpConnection) Connector.open(new StringBuffer("http://").append(STA.instance.getAppProperty("STA-Host")).append(url.substring(url.indexOf('/', 7))).toString());
                InputStream in = conn.openInputStream();
                // Reads to the end of the stream, one byte per char.
                for (int c; (c = in.read()) >= 0; ) {
                    answer.append((char) c);
                }
                in.close();
                conn.close();
            }
        } catch (Exception e) {
        }
        // The match is exact: a body with a trailing newline or space counts as unpaid.
        if (answer.toString().equals("paid")) {
            onSuccess(answer.toString());
        } else {
            onFailure();
        }
    }

    public abstract void onSuccess(String response);

    public abstract void onFailure();
}
