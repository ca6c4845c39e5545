/*
 * Replaces every match of one string within another, and passes templates through unchanged; for
 * example replace("a-b-c", "-", "+") gives "a+b+c".
 */
package game;

/**
 * String helpers.
 */
public final class Gfx {

    // Every occurrence of find in src replaced by repl.
    public static String replace(String src, String find, String repl) {
        StringBuffer out = new StringBuffer();
        int from = 0;
        int at;
        // An empty find would match at the same index forever, so it ends the loop and src comes
        // back whole.
        while (find.length() > 0 && (at = src.indexOf(find, from)) >= 0) {
            out.append(src.substring(from, at)).append(repl);
            from = at + find.length();
        }
        return out.append(src.substring(from)).toString();
    }

    public static String convert(String template) {
        return template;
    }
}
