package game;

/**
 * An SMS purchase: the message goes out with start, and onSuccess runs once the purchase is paid.
 */
abstract class Account {
    private String url;

    Account(String url) {
        this.url = url;
    }

    public static String getUserId() {
        return "";
    }

    public final void start(String body, String number) {
    }

    public abstract void onSuccess(String response);
}
