/*
 * Sends a form-encoded POST to an order endpoint on a background thread and turns the reply into
 * an activation flag and a message for the menu. Callers build the body with clearParams and
 * addParam, then call startRequest. run posts the body, reads the reply only on HTTP 200, takes
 * the value after "status=" and maps known codes to a message and to the shared activated flag.
 * Once the outcome is stored, run calls the owning MenuScreen's openMenu from the worker thread,
 * so the menu should read getResponseText, activated and feeApplies after that call.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import game.MenuScreen;
import game.STA;

public final class ActivationRequest
    implements Runnable
{

    public ActivationRequest(MenuScreen owner)
    {
        this.owner = owner;
    }

    // Forgets the last result, so a new activation attempt starts from "not activated".
    public static void reset()
    {
        activated = false;
    }

    /**
     * Each call starts a new thread. Because run is synchronized, overlapping requests on one
     * instance run one after another, and each overwrites the same result fields.
     */
    public final void startRequest()
    {
        (new Thread(this)).start();
    }

    /**
     * Throws NumberFormatException on text that is not a decimal integer; inside run that
     * exception lands in the catch that builds the general failure message.
     */
    private static int parseCode(String s)
    {
        Integer parsed;
        return (parsed = Integer.valueOf(s)).intValue();
    }

    /**
     * Null before the first run. While a request is in flight it may hold an empty string or raw
     * server text, so it is only the final message after owner.openMenu has been called.
     */
    public final String getResponseText()
    {
        return responseText;
    }

    /**
     * Appends name=value with an & before every pair but the first, so addParam("a","1") then
     * addParam("b","2") gives a=1&b=2. Values are appended as given, without URL encoding, and
     * clearParams must run first because requestBody starts out null.
     */
    public final void addParam(String name, String value)
    {
        if(!requestBody.equals(""))
        {
            String s = requestBody;
            requestBody = (new StringBuffer(s)).append("&").toString();
        }
        String s = requestBody;
        requestBody = (new StringBuffer(s)).append(name).append("=").append(value).toString();
    }

    /**
     * Needed before the first addParam and between requests, or pairs from the previous order stay
     * in the body.
     */
    public final void clearParams()
    {
        requestBody = "";
    }

    public final synchronized void run()
    {
        // Cleared first, so a 200 reply with no known length leaves an empty text rather than an
        // earlier reply.
        responseText = "";
        HttpConnection conn = null;
        DataOutputStream out = null;
        InputStream in = null;
        try
        {
            // The gateway's host (an operator WAP proxy) comes from the STA-Host setting, an app
            // property; without it the request fails and counts as refused.
            String url = (new StringBuffer("http://")).append(STA.instance.getAppProperty("STA-Host")).append("/bizcontrol/OrderSingleGame").toString();
            (conn = (HttpConnection)Connector.open(url)).setRequestMethod("POST");
            conn.setRequestProperty("X-Online-Host", "");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length is the byte count of the body in the platform default encoding, which
            // is also exactly what gets written, so the two always agree.
            byte buf[] = requestBody.toString().getBytes();
            conn.setRequestProperty("Content-Length", Integer.toString(buf.length));
            (out = ((OutputConnection) (conn)).openDataOutputStream()).write(buf);
            out.close();
            responseCode = conn.getResponseCode();
            // Only a 200 reply is read. Any other status becomes the text "1", and an exception
            // anywhere in the exchange becomes "2" with responseCode -1; both later end in the
            // failure message that quotes them.
            if(responseCode == 200)
            {
                in = ((InputConnection) (conn)).openInputStream();
                int len;
                // getLength returns -1 when the server sends no length; then nothing is read and
                // the text stays empty.
                if((len = (int)((ContentConnection) (conn)).getLength()) > 0)
                {
                    byte rsp[] = new byte[len];
                    in.read(rsp);
                    responseText = new String(rsp);
                }
            } else
            {
                responseText = "1";
            }
        }
        catch(Exception ex)
        {
            System.out.println((new StringBuffer("error")).append(ex.getMessage()).toString());
            responseCode = -1;
            responseText = "2";
        }
        finally
        {
            // Closing is best effort, and a failure here is ignored so it cannot replace the
            // outcome already set.
            try
            {
                if(conn != null)
                    conn.close();
                if(out != null)
                    out.close();
                if(in != null)
                    in.close();
            }
            catch(Exception exception) { }
        }
        // The raw reply (or "1"/"2") is kept because responseText is overwritten with a message
        // below, while the failure path quotes the raw text.
        lastResponse = responseText;
        try
        {
            responseText.substring(responseText.indexOf("hRet=") + 5);
            // The code is the text from just after "status=" up to the next carriage return,
            // trimmed. For the reply "hRet=0\r\nstatus=1301\r\n" this gives "1301", so activated
            // and feeApplies both become true. A missing "\r" makes substring throw, and a
            // non-numeric code makes parseCode throw; both end in the catch below.
            String s = responseText.substring(responseText.indexOf("status=") + 7);
            String status;
            // Codes 1300 and 1301 are the only ones that set activated. 1300 clears feeApplies and
            // 1301 sets it, while every other branch leaves feeApplies as it was.
            if((status = s.substring(0, s.indexOf("\r")).trim()).trim().equals("1300"))
            {
                feeApplies = false;
                activated = true;
                responseText = "B\u1EA1n \u0111\u00E3 mua th\u00E0nh c\u00F4ng, k\u00EDch ho\u1EA1t l\u1EA7n n\u00E0y t\u00EDnh ph\u00ED12H\u00E3y ti\u1EBFp t\u1EE5c ch\u01A1i( m\u00E3 tr\u1EA1ng th\u00E1i: 1300)";
            } else
            if(status.trim().equals("1301"))
            {
                activated = true;
                feeApplies = true;
                responseText = "K\u00EDch ho\u1EA1t th\u00E0nh c\u00F4ng, l\u1EA7n k\u00EDch ho\u1EA1t n\u00E0y kh\u00F4ng chi\u1EBFt kh\u1EA5u, h\u00E3y ti\u1EBfp t\u1EE5c tr\u00F2 ch\u01A1i. (m\u00E3 tr\u1EA1ng th\u00E1i: 1301) ";
            } else
            if(status.trim().equals("1312"))
            {
                // Each listed rejection code clears activated and replaces the raw text with a
                // fixed message that quotes the code.
                activated = false;
                responseText = "Ng\u01B0\u1EDDi d\u00F9ng y\u00EAu c\u1EA7u g\u00F3i d\u1ECBch v\u1EE5 ti\u00EAu th\u1EE5 ph\u1EE5 thu\u1ED9c kh\u00F4ng t\u1ED3n t\u1EA1i quan h\u1EC7 \u0111\u1EB7t h\u00E0ng (m\u00E3 tr\u1EA1ng th\u00E1i: 1312) ";
            } else
            if(status.trim().equals("1316"))
            {
                activated = false;
                responseText = "Ng\u01B0\u1EDDi d\u00F9ng kh\u00F4ng t\u1ED3n t\u1EA1i g\u00F3i quan h\u1EC7 \u0111\u1EB7t mua n\u00E0y (tr\u1EA1ng th\u00E1i code: 1316) ";
            } else
            if(status.trim().equals("115"))
            {
                activated = false;
                responseText = "B\u1EA1n v\u1EABn ch\u01B0a \u0111\u1EB7t mua d\u1ECBch v\u1EE5 n\u00E0y, xin vui l\u00F2ng \u0111\u1EB7t mua tr\u01B0\u1EDBc (m\u00E3 tr\u1EA1ng th\u00E1i: 115) ";
            } else
            if(status.trim().equals("118"))
            {
                activated = false;
                responseText = "B\u1EA1n \u0111\u00E3 \u0111\u1EB7t mua d\u1ECBch v\u1EE5 n\u00E0y (m\u00E3 tr\u1EA1ng th\u00E1i: 118) ";
            } else
            if(status.trim().equals("139"))
            {
                activated = false;
                responseText = "S\u1ED1 \u0111i\u1EC7n tho\u1EA1i c\u1EE7a b\u1EA1n kh\u00F4ng th\u1EC3 s\u1EED d\u1EE5ng \u0111\u01B0\u1EE3c d\u1ECBch v\u1EE5 n\u00E0y (m\u00E3 tr\u1EA1ng th\u00E1i: 139) ";
            } else
            if(status.trim().equals("140"))
            {
                activated = false;
                responseText = "B\u1EA1n kh\u00F4ng y\u00EAu c\u1EA7u d\u1ECBch v\u1EE5 (m\u00E3 tr\u1EA1ng th\u00E1i: 140) ";
            } else
            if(status.trim().equals("141"))
            {
                activated = false;
                responseText = "S\u1ED1 \u0111i\u1EC7n tho\u1EA1i c\u1EE7a b\u1EA1n kh\u00F4ng th\u1EC3 s\u1EED d\u1EE5ng \u0111\u01B0\u1EE3c d\u1ECBch v\u1EE5 n\u00E0y (m\u00E3 tr\u1EA1ng th\u00E1i: 141) ";
            } else
            if(status.trim().equals("1832"))
            {
                activated = false;
                responseText = "D\u1ECBch v\u1EE5 n\u00E0y v\u1EABn ch\u01B0a tr\u1EF1c tuy\u1EBFn, xin vui l\u00F2ng ch\u1EDD \u0111\u1EE3i (m\u00E3 tr\u1EA1ng th\u00E1i: 1832) ";
            } else
            if(status.trim().equals("1836"))
            {
                activated = false;
                responseText = "D\u1ECBch v\u1EE5 n\u00E0y \u0111ang \u0111\u01B0\u1EE3c th\u1EED nghi\u1EC7m (m\u00E3 tr\u1EA1ng th\u00E1i: 1836) ";
            } else
            if(status.trim().equals("1874"))
            {
                activated = false;
                responseText = "S\u1ED1 \u0111i\u1EC7n tho\u1EA1i c\u1EE7a b\u1EA1n kh\u00F4ng th\u1EC3 s\u1EED d\u1EE5ng \u0111\u01B0\u1EE3c d\u1ECBch v\u1EE5 n\u00E0y (m\u00E3 tr\u1EA1ng th\u00E1i: 1874) ";
            } else
            if(status.trim().equals("1875"))
            {
                activated = false;
                responseText = "Kh\u00F4ng th\u1EC3 nh\u1EADn \u0111\u01B0\u1EE3c s\u1ED1 \u0111i\u1EC7n tho\u1EA1i c\u1EE7a b\u1EA1n, xin vui l\u00F2ng th\u1EED l\u1EA1i sau (m\u00E3 tr\u1EA1ng th\u00E1i: 1875) ";
            } else
            if(status.trim().equals("1877"))
            {
                activated = false;
                responseText = "Vui l\u00F2ng truy c\u1EADp b\u1EB1ng \u0111i\u1EC7n tho\u1EA1i (m\u00E3 tr\u1EA1ng th\u00E1i: 1877) ";
            } else
            if(parseCode(status) >= 9000)
            {
                // Reached only for codes not listed above. A numeric code of 9000 or more, such as
                // 9001, gets a message that quotes the parsed number.
                activated = false;
                responseText = new StringBuffer("H\u1EC7 th\u1ED1ng \u0111ang b\u1EADn, b\u00E2y gi\u1EDD kh\u00F4ng th\u1EC3 s\u1EED d\u1EE5ng, xin vui l\u00F2ng th\u1EED l\u1EA1i sau (m\u00E3 tr\u1EA1ng th\u00E1i: ")
                    .append(parseCode(status)).append(") ").toString();
            } else
            {
                // Any other numeric code, such as 200, ends here with the general failure message
                // quoting the code text as received.
                activated = false;
                responseText = new StringBuffer("K\u00EDch ho\u1EA1t th\u1EA5t b\u1EA1i (m\u00E3 tr\u1EA1ng th\u00E1i: ")
                    .append(status).append("), Xin vui l\u00F2ng tr\u1EDF v\u1EC1 th\u1EED l\u1EA1i ").toString();
            }
        }
        catch(Exception ex)
        {
            // Reached when the reply could not be parsed. For example, a non-200 reply leaves
            // lastResponse "1", and "1".substring(6) throws, so the message quotes 1.
            activated = false;
            responseText = new StringBuffer("K\u00EDch ho\u1EA1t th\u1EA5t b\u1EA1i (m\u00E3 tr\u1EA1ng th\u00E1i: ")
                .append(lastResponse).append("), Xin vui l\u00F2ng tr\u1EDF v\u1EC1 th\u1EED l\u1EA1i ").toString();
        }
        // Runs on the request thread after every path, so the menu reopens once per request and
        // sees the final flag and message.
        owner.openMenu();
    }

    private MenuScreen owner;
    /**
     * HTTP status of the last exchange, or -1 after an exception.
     */
    private int responseCode;
    private String responseText;
    private String requestBody;
    private String lastResponse;
    /**
     * Static, so one result is shared by all instances until reset; it becomes true only for codes
     * 1300 and 1301.
     */
    public static boolean activated = false;
    /**
     * Per instance; false until a 1301 reply, and a 1300 reply sets it back to false.
     */
    public boolean feeApplies;


}
