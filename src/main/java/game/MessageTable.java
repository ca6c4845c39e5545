/*
 * Keeps the game's display text and a set of mutable counters in static fields, and classifies the
 * current GameConfig.stage value through two static methods. resultForState and isTerminalState
 * both read GameConfig.stage without changing it, so their answers follow whatever other code last
 * stored there. getMessage is a direct array lookup into questMessages. Every field is static and
 * most are public and non-final, so any class can read or replace them, and one copy of each value
 * is shared by all callers. Static initializers run in textual order, which matters because
 * questMessages is built from the two prefix fields declared above it.
 */
package game;

/**
 * The class is final, so it cannot be subclassed, and it declares no instance fields. Everything
 * is reached through the class name. No member here is synchronized or volatile, so any code that
 * changes these fields from more than one thread must coordinate on its own.
 */
public final class MessageTable {

    /**
     * Starts at 2 but is public and non-final, so its value at any moment is whatever code last
     * assigned it. No method in this class reads it.
     */
    public static int defaultLevel = 2;
    /**
     * The final modifier fixes only the array reference. The two elements, 30 at index 0 and 20 at
     * index 1, can still be overwritten through thresholds[i]. Any index other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException, because the array has exactly two slots.
     */
    public static final int[] thresholds = { 30, 20 };

    /**
     * The state codes 0 to 5 are public and non-final bytes, so any code can reassign them. They
     * are plain values and are not the same as the GameConfig.stage numbers tested by the methods
     * below.
     */
    public static byte stateIdle = 0;
    public static byte stateActive = 1;
    public static byte stateWaiting = 2;
    public static byte stateDone = 3;
    public static byte stateFailed = 4;
    /**
     * stateExit is the highest of the six codes. The codes run without gaps from 0 to 5 at class
     * load, but that only holds until some code reassigns one of them.
     */
    public static byte stateExit = 5;

    /**
     * Public and mutable, starting at 3. Neither classifying method reads it, so changing it does
     * not affect resultForState or isTerminalState.
     */
    public static int questStatus = 3;
    /**
     * Despite holding 20, this value bounds nothing in this class. resultForState and
     * isTerminalState test stages well above it, such as 47 and 83, without ever consulting
     * stageLimit.
     */
    public static int stageLimit = 20;

    /**
     * The explicit 0 matches the default an int field would get anyway. Assigning 0 again returns
     * it to its load-time value.
     */
    public static int questStep = 0;

    /**
     * Used only while questMessages is being initialized, as the leading text of each task entry.
     * StringBuffer.toString produces a new immutable String at that moment, so assigning
     * taskPrefix later changes none of the entries already in questMessages. Only arrays built
     * afterward would see the new value.
     */
    private static String taskPrefix = "C\u1eadp nh\u1eadt nhi\u1ec7m v\u1ee5: ";
    /**
     * Used the same way as taskPrefix, but for the completion entries. The same suffix often
     * appears once after taskPrefix and once after donePrefix, so the prefix is the only part that
     * tells a started entry from a finished one.
     */
    private static String donePrefix = "Nhi\u1ec7m v\u1ee5 ho\u00e0n th\u00e0nh: ";

    /**
     * currentIndex has no initializer, so as a static int it starts at 0, the same value as
     * questStep.
     */
    public static int currentIndex;

    /**
     * Entries are either plain literals or a prefix joined to a suffix through String.valueOf,
     * append and toString, each evaluated once when the class initializes. If this field were
     * moved above taskPrefix or donePrefix, those fields would still be null here, and
     * String.valueOf would turn each null into the text null at the start of the entry. Several
     * entries repeat the same text at different indices, so the index, not the text, identifies an
     * entry. Inserting or removing an entry shifts every later index that getMessage callers rely
     * on.
     */
    public static String[] questMessages = {
            new StringBuffer(String.valueOf(taskPrefix)).append("L\u1eb7n xu\u1ed1ng n\u01b0\u1edbc \u0111\u1ebfn kh\u00f4ng gian ").toString(),
            new StringBuffer(String.valueOf(donePrefix)).append("\u0110\u00e3 \u0111\u1ebfn kh\u00f4ng gian ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("\u0110\u00e1nh b\u1ea1i c\u00e1 m\u1eadp kh\u1ed5ng l\u1ed3 ").toString(),
            new StringBuffer(String.valueOf(donePrefix)).append("\u0110\u00e3 \u0111\u00e1nh b\u1ea1i c\u00e1 m\u1eadp kh\u1ed5ng l\u1ed3  ").toString(),
            "Nh\u1eadn \u0111\u01b0\u1ee3c 3 huy ch\u01b0\u01a1ng d\u0169ng c\u1ea3m, ti\u1ec1n th\u01b0\u1edfng: ",
            "Nh\u1eadn \u0111\u01b0\u1ee3c 8 chi\u1ebfc ch\u00eca kh\u00f3a v\u00e0ng v\u00e0 3 pha l\u00ea \u0111\u1ecf, ti\u1ec1n th\u01b0\u1edfng: ",
            "Sau khi tr\u1edf v\u1ec1 nh\u00e0, Nobita gi\u1edbi thi\u1ec7u Sophia v\u1edbi c\u00e1c b\u1ea1n c\u1ee7a m\u00ecnh. ",
            "Nh\u1eadn \u0111\u01b0\u1ee3c b\u1ea3o b\u1ed1i: \u0110\u00e8n pin th\u00edch \u1ee9ng",
            "Trong khi chi\u1ebfn \u0111\u1ea5u s\u1eed d\u1ee5ng \u0110\u00e8n pin th\u00edch \u1ee9ng c\u00f3 th\u1ec3 kh\u00f4i ph\u1ee5c gi\u00e1 tr\u1ecb SP ",
            "\"gi\u1ea5y t\u00ecm v\u1eadt b\u00e1u\" cho th\u1ea5y: khi l\u1eddi c\u1ea7u nguy\u1ec7n c\u1ee7a Ho\u00e0ng gia \u0111\u01b0\u1ee3c \u0111\u1ecdc l\u00ean, n\u0103m v\u1ec7t \u00e1nh s\u00e1ng t\u1ee5 l\u1ea1i v\u1edbi nhau, mong mu\u1ed1n s\u1ebd \u0111\u01b0\u1ee3c th\u1ef1c hi\u1ec7n. ",
            new StringBuffer(String.valueOf(taskPrefix)).append("\u0110\u1ebfn th\u00e0nh ph\u1ed1 nh\u00e2n ng\u01b0 t\u1ed9c ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("\u0110\u1ed5i b\u1ea3o b\u1ed1i m\u1edbi. ").toString(),
            new StringBuffer(String.valueOf(donePrefix)).append("\u0110\u1ed5i b\u1ea3o b\u1ed1i m\u1edbi. ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("H\u1ecdc k\u0129 n\u0103ng ch\u00e9m ").toString(),
            new StringBuffer(String.valueOf(donePrefix)).append("H\u1ecdc k\u0129 n\u0103ng ch\u00e9m ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("Tr\u00e1i tim v\u1ecf \u1ed1c. ").toString(),
            "M\u1edf kh\u00f3a b\u1ea3n \u0111\u1ed3 l\u1edbn, t\u1eeb c\u1eeda c\u1ee7a n\u01a1i c\u1eafm tr\u1ea1i c\u00f3 th\u1ec3 v\u00e0o trong b\u1ea3n \u0111\u1ed3 l\u1edbn. ",
            "M\u1ea5t tr\u00e1i tim v\u1ecf \u1ed1c x5 ",
            new StringBuffer(String.valueOf(donePrefix)).append("Tr\u00e1i tim v\u1ecf \u1ed1c. ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("Ng\u1ecdc trai \u0111\u1eb9p. ").toString(),
            "M\u1ea5t tr\u00e1i tim ng\u1ecdc trai x8 ",
            new StringBuffer(String.valueOf(donePrefix)).append("Ng\u1ecdc trai \u0111\u1eb9p. ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("H\u1ea3i qu\u1ef3 th\u01a1m ngon").toString(),
            "M\u1ea5t h\u1ea3i qu\u1ef3 th\u01a1m ngon x10 ",
            new StringBuffer(String.valueOf(donePrefix)).append("H\u1ea3i qu\u1ef3 th\u01a1m ngon").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("Nghi\u00ean c\u1ee9u h\u1ea3i qu\u1ef3. ").toString(),
            "M\u1ea5t tr\u00e1i tim h\u1ea3i qu\u1ef3 x10 ",
            new StringBuffer(String.valueOf(donePrefix)).append("Vi\u1ec7n nghi\u00ean c\u1ee9u h\u1ea3i qu\u1ef3.")
                    .toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("Tu\u1ea7n tra trang tr\u1ea1i c\u00e1 ch\u00ecnh. ")
                    .toString(),
            new StringBuffer(String.valueOf(donePrefix)).append("Tu\u1ea7n tra trang tr\u1ea1i c\u00e1 ch\u00ecnh. ")
                    .toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("Nghi\u00ean c\u1ee9u c\u00e1 ch\u00ecnh. ").toString(),
            "M\u1ea5t tr\u00e1i tim c\u00e1 ch\u00ecnh x10 ",
            new StringBuffer(String.valueOf(donePrefix)).append("Nghi\u00ean c\u1ee9u c\u00e1 ch\u00ecnh. ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("S\u1ef1 vi\u1ec7c Vua m\u1ef1c ch\u1ea1y tr\u1ed1n. ")
                    .toString(),
            new StringBuffer(String.valueOf(donePrefix)).append("S\u1ef1 vi\u1ec7c Vua m\u1ef1c ch\u1ea1y tr\u1ed1n. ")
                    .toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("nghi\u00ean c\u1ee9u v\u1ec1 m\u1ef1c. ").toString(),
            "M\u1ea5t tr\u00e1i tim m\u1ef1c x10 ",
            new StringBuffer(String.valueOf(donePrefix)).append("nghi\u00ean c\u1ee9u v\u1ec1 m\u1ef1c. ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("Nghi\u00ean c\u1ee9u c\u00e1 m\u1eadp. ").toString(),
            "M\u1ea5t tr\u00e1i tim c\u00e1 m\u1eadp x10 ",
            new StringBuffer(String.valueOf(donePrefix)).append("Nghi\u00ean c\u1ee9u c\u00e1 m\u1eadp. ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("C\u1ee9u c\u00e1c b\u1ea1n ra. ").toString(),
            new StringBuffer(String.valueOf(donePrefix)).append("C\u1ee9u c\u00e1c b\u1ea1n ra. ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("N\u00e2ng c\u1ea5p b\u1ea3o b\u1ed1i").toString(),
            new StringBuffer(String.valueOf(donePrefix)).append("N\u00e2ng c\u1ea5p b\u1ea3o b\u1ed1i").toString(),
            "Nh\u1eadn \u0111\u01b0\u1ee3c \u00e1o cho\u00e0ng A l\u00ea h\u1ea5p",
            new StringBuffer(String.valueOf(taskPrefix)).append("N\u00e2ng c\u1ea5p k\u0129 n\u0103ng ch\u00e9m ").toString(),
            new StringBuffer(String.valueOf(donePrefix)).append("N\u00e2ng c\u1ea5p k\u0129 n\u0103ng ch\u00e9m ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("Mua ch\u00eca kh\u00f3a v\u00e0ng. ").toString(),
            new StringBuffer(String.valueOf(donePrefix)).append("Mua ch\u00eca kh\u00f3a v\u00e0ng. ").toString(),
            new StringBuffer(String.valueOf(donePrefix))
                    .append("\u0110\u1ebfn \u0111i\u1ec1u tra r\u1ea1n san h\u00f4 tr\u00e2n ch\u00e2u ph\u00eda nam ")
                    .toString(),
            new StringBuffer(String.valueOf(taskPrefix))
                    .append("\u0110\u1ebfn \u0111i\u1ec1u tra r\u1ea1n san h\u00f4 tr\u00e2n ch\u00e2u ph\u00eda t\u00e2y ")
                    .toString(),
            new StringBuffer(String.valueOf(donePrefix))
                    .append("\u0110\u1ebfn \u0111i\u1ec1u tra r\u1ea1n san h\u00f4 tr\u00e2n ch\u00e2u ph\u00eda t\u00e2y ")
                    .toString(),
            new StringBuffer(String.valueOf(taskPrefix))
                    .append("\u0110\u1ebfn \u0111i\u1ec1u tra r\u1ea1n san h\u00f4 tr\u00e2n ch\u00e2u ph\u00eda \u0111\u00f4ng. ")
                    .toString(),
            new StringBuffer(String.valueOf(donePrefix))
                    .append("\u0110\u1ebfn \u0111i\u1ec1u tra r\u1ea1n san h\u00f4 tr\u00e2n ch\u00e2u ph\u00eda \u0111\u00f4ng. ")
                    .toString(),
            new StringBuffer(String.valueOf(taskPrefix))
                    .append("\u0110\u1ebfn \u0111i\u1ec1u tra r\u1ea1n san h\u00f4 tr\u00e2n ch\u00e2u ph\u00eda b\u1eafc ")
                    .toString(),
            new StringBuffer(String.valueOf(donePrefix))
                    .append("\u0110\u1ebfn \u0111i\u1ec1u tra r\u1ea1n san h\u00f4 tr\u00e2n ch\u00e2u ph\u00eda b\u1eafc ")
                    .toString(),
            new StringBuffer(String.valueOf(donePrefix))
                    .append("\u0110\u1ebfn \u0111i\u1ec1u tra di t\u00edch ti\u1ec1n s\u1eed ").toString(),
            new StringBuffer(String.valueOf(taskPrefix))
                    .append("\u0110\u1ebfn \u0111i\u1ec1u tra di t\u00edch x\u00e1c t\u00e0u ch\u00ecm ").toString(),
            new StringBuffer(String.valueOf(donePrefix))
                    .append("\u0110\u1ebfn \u0111i\u1ec1u tra di t\u00edch x\u00e1c t\u00e0u ch\u00ecm ").toString(),
            new StringBuffer(String.valueOf(taskPrefix))
                    .append("\u0110\u1ebfn \u0111i\u1ec1u tra di t\u00edch \u0111\u00e1 k\u00ec qu\u00e1i ").toString(),
            new StringBuffer(String.valueOf(donePrefix))
                    .append("\u0110\u1ebfn \u0111i\u1ec1u tra di t\u00edch \u0111\u00e1 k\u00ec qu\u00e1i ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("\u0110\u1ebfn \u0111i\u1ec1u tra di t\u00edch Atlantis ")
                    .toString(),
            new StringBuffer(String.valueOf(donePrefix)).append("\u0110\u1ebfn \u0111i\u1ec1u tra di t\u00edch Atlantis ")
                    .toString(),
            new StringBuffer(String.valueOf(taskPrefix))
                    .append("\u0110\u1ebfn \u0111\u01b0\u1eddng h\u1ea7m d\u01b0\u1edbi bi\u1ec3n \u0111\u1ec3 ch\u1eb7n \u0111\u00e1nh c\u00e1c binh s\u0129 qu\u00e1i ng\u01b0 t\u1ed9c \u0111\u1ebfn x\u00e2m chi\u1ebfm")
                    .toString(),
            new StringBuffer(String.valueOf(donePrefix))
                    .append("\u0110\u1ebfn \u0111\u01b0\u1eddng h\u1ea7m d\u01b0\u1edbi bi\u1ec3n \u0111\u1ec3 ch\u1eb7n \u0111\u00e1nh c\u00e1c binh s\u0129 qu\u00e1i ng\u01b0 t\u1ed9c \u0111\u1ebfn x\u00e2m chi\u1ebfm ")
                    .toString(),
            new StringBuffer(String.valueOf(taskPrefix))
                    .append("\u0110\u1ebfn r\u00e3nh bi\u1ec3n s\u00e2u \u0111\u1ec3 ch\u1eb7n \u0111\u00e1nh c\u00e1c binh s\u0129 qu\u00e1i ng\u01b0 t\u1ed9c \u0111\u1ebfn x\u00e2m chi\u1ebfm")
                    .toString(),
            new StringBuffer(String.valueOf(donePrefix))
                    .append("\u0110\u1ebfn r\u00e3nh bi\u1ec3n s\u00e2u \u0111\u1ec3 ch\u1eb7n \u0111\u00e1nh c\u00e1c binh s\u0129 qu\u00e1i ng\u01b0 t\u1ed9c \u0111\u1ebfn x\u00e2m chi\u1ebfm")
                    .toString(),
            new StringBuffer(String.valueOf(taskPrefix))
                    .append("\u0110\u1ebfn n\u00fai l\u1eeda d\u01b0\u1edbi bi\u1ec3n \u0111\u1ec3 ch\u1eb7n \u0111\u00e1nh c\u00e1c binh s\u0129 qu\u00e1i ng\u01b0 t\u1ed9c \u0111\u1ebfn x\u00e2m chi\u1ebfm")
                    .toString(),
            new StringBuffer(String.valueOf(donePrefix))
                    .append("\u0110\u1ebfn n\u00fai l\u1eeda d\u01b0\u1edbi bi\u1ec3n \u0111\u1ec3 ch\u1eb7n \u0111\u00e1nh c\u00e1c binh s\u0129 qu\u00e1i ng\u01b0 t\u1ed9c \u0111\u1ebfn x\u00e2m chi\u1ebfm ")
                    .toString(),
            new StringBuffer(String.valueOf(taskPrefix))
                    .append("\u0110\u00e3 \u0111\u00e1nh b\u1ea1i ho\u00e0n to\u00e0n s\u1ef1 x\u00e2m chi\u1ebfm c\u1ee7a qu\u00e1i ng\u01b0 t\u1ed9c, \u0111o\u1ea1t l\u1ea1i thanh ki\u1ebfm ng\u01b0\u1eddi c\u00e1.")
                    .toString(),
            "\"gi\u1ea5y t\u00ecm v\u1eadt b\u00e1u\" cho th\u1ea5y: khi l\u1eddi c\u1ea7u nguy\u1ec7n c\u1ee7a Ho\u00e0ng gia \u0111\u01b0\u1ee3c \u0111\u1ecdc l\u00ean, n\u0103m v\u1ec7t \u00e1nh s\u00e1ng t\u1ee5 l\u1ea1i v\u1edbi nhau, mong mu\u1ed1n s\u1ebd \u0111\u01b0\u1ee3c th\u1ef1c hi\u1ec7n. ",
            new StringBuffer(String.valueOf(donePrefix))
                    .append("\u0110\u1ebfn th\u00e0nh ph\u1ed1 nh\u00e2n ng\u01b0 t\u1ed9c ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("C\u1ee9u c\u00e1c b\u1ea1n ra. ").toString(),
            new StringBuffer(String.valueOf(donePrefix)).append("C\u1ee9u c\u00e1c b\u1ea1n ra. ").toString(),
            new StringBuffer(String.valueOf(taskPrefix))
                    .append("\u0110i\u1ec1u tra \"r\u1ea1n san h\u00f4 tr\u00e2n ch\u00e2u ph\u00eda nam\". ").toString(),
            new StringBuffer(String.valueOf(taskPrefix)).append("\u0110i\u1ec1u tra \"di t\u00edch ti\u1ec1n s\u1eed\". ")
                    .toString(),
            "B\u1eaft \u0111\u1ea7u chi\u1ebfn \u0111\u1ea5u ",
            new StringBuffer(String.valueOf(donePrefix))
                    .append("\u0110\u1ebfn th\u00e0nh ph\u1ed1 nh\u00e2n ng\u01b0 t\u1ed9c ").toString(),
            "M\u1edf kh\u00f3a th\u00e0nh ph\u1ed1 nh\u00e2n ng\u01b0 t\u1ed9c ",
            "Nobita giao ki\u1ebfm gi\u1ea3 ",
            "Nh\u1eadn \u0111\u01b0\u1ee3c \u00e1o cho\u00e0ng A l\u00ea h\u1ea5p",
            "Bulkin d\u00f9ng thanh ki\u1ebfm ng\u01b0\u1eddi c\u00e1 t\u1ea1o ra \u0111\u1ee3t t\u1ea5n c\u00f4ng \u0111\u1ea7y uy l\u1ef1c ",
            "Bulkin thanh ki\u1ebfm ng\u01b0\u1eddi c\u00e1 l\u1ea1i t\u1ea1o ra \u0111\u1ee3t t\u1ea5n c\u00f4ng \u0111\u1ea7y uy l\u1ef1c ",
            "B\u1eaft \u0111\u1ea7u \"tr\u00f2 ch\u01a1i nh\u1ecf n\u01b0\u1edbc m\u00f4 ph\u1ecfng\" ",
            "Nh\u1eadn \u0111\u01b0\u1ee3c 5 huy ch\u01b0\u01a1ng d\u0169ng c\u1ea3m, mau \u0111i t\u00ecm Doraemon \u0111\u1ec3 m\u1edf kh\u00f3a nh\u1eefng b\u1ea3o b\u1ed1i m\u1edbi. ",
            "Nh\u1eadn \u0111\u01b0\u1ee3c 6 huy ch\u01b0\u01a1ng d\u0169ng c\u1ea3m, mau \u0111i t\u00ecm Doraemon \u0111\u1ec3 m\u1edf kh\u00f3a nh\u1eefng b\u1ea3o b\u1ed1i m\u1edbi. ",
            "\u0110\u1ec3 tr\u1ea3i nghi\u1ec7m tr\u00f2 ch\u01a1i t\u1ed1t h\u01a1n trong khi xem l\u1ea1i, to\u00e0n b\u1ed9 k\u0129 n\u0103ng ch\u00e9m c\u1ee7a Nobita v\u00e0 5 b\u1ea3o b\u1ed1i h\u1ed7 tr\u1ee3 c\u1ee7a Doraemon trong ph\u1ea7n h\u01b0\u1edbng d\u1eabn m\u1eb7c \u0111\u1ecbnh m\u1edf, b\u1ea5m ph\u00edm m\u1ec1m tr\u00e1i \u0111\u1ec3 ti\u1ebfp t\u1ee5c ",
            "C\u1eeda H\u01b0\u1edbng d\u1eabn k\u1ebft th\u00fac, t\u1ea5t c\u1ea3 c\u00e1c k\u0129 n\u0103ng ch\u00e9m c\u1ee7a Nobita v\u00e0 c\u00e1c b\u1ea3o b\u1ed1i h\u1ed7 tr\u1ee3 c\u1ee7a Doraemon b\u1ecb thu h\u1ed3i, b\u1ea5m ph\u00edm m\u1ec1m tr\u00e1i \u0111\u1ec3 ti\u1ebfp t\u1ee5c " };

    /**
     * serviceIndex starts at -1, which is also one of the codes resultForState can return. So
     * reading -1 alone does not show whether any result has been stored yet.
     */
    public static int serviceIndex = -1;

    /**
     * menuLabels is a public, non-final array looked up by index. The entries come mostly in pairs,
     * an action followed by an info entry, and end with two single entries. Changing the order
     * would change which label appears at each menu position.
     */
    public static String[] menuLabels = { "\u0110\u1ed5i b\u1ea3o b\u1ed1i m\u1edbi ",
            "Th\u00f4ng tin v\u1ec1 Huy ch\u01b0\u01a1ng d\u0169ng c\u1ea3m ",
            "H\u1ecdc k\u0129 n\u0103ng ch\u00e9m ", "Th\u00f4ng tin v\u1ec1 Pha l\u00ea \u0111\u1ecf ",
            "N\u00e2ng c\u1ea5p b\u1ea3o b\u1ed1i ", "Th\u00f4ng tin v\u1ec1 B\u00e1nh bao d\u01b0a gang",
            "N\u00e2ng c\u1ea5p k\u0129 n\u0103ng ch\u00e9m ", "Th\u00f4ng tin v\u1ec1 Pha l\u00ea xanh",
            "Mua ch\u00eca kh\u00f3a v\u00e0ng. ", "Th\u00f4ng tin v\u1ec1 Ch\u00eca kh\u00f3a v\u00e0ng ",
            "Ngh\u1ec9 ng\u01a1i v\u00e0 h\u1ed3i ph\u1ee5c. ", "L\u01b0u tr\u1eef tr\u00f2 ch\u01a1i " };

    /**
     * All entries are plain literals with neither prefix. No method in this class reads the array,
     * so its indices are fixed only by the order written here. Because the field is public and
     * non-final, other code can replace the whole array or single elements.
     */
    public static String[] hints = {
            "C\u00f9ng Doraemon l\u1eb7n xu\u1ed1ng n\u01b0\u1edbc \u0111i ch\u01a1i trong kh\u00f4ng gian. ",
            "\u0110\u00e1nh b\u1ea1i c\u00e1 m\u1eadp kh\u1ed5ng l\u1ed3 ",
            "\u0110\u01b0a 3 Huy ch\u01b0\u01a1ng d\u0169ng c\u1ea3m cho Doraemon, nh\u1eadn \u0111\u01b0\u1ee3c b\u1ea3o b\u1ed1i \"c\u1eeda th\u1ea7n k\u00ec\" ",
            "T\u1eb7ng pha l\u00ea \u0111\u1ecf cho Sophia, c\u00f4 \u1ea5y s\u1ebd d\u1ea1y b\u1ea1n k\u0129 n\u0103ng \"ch\u00e9m n\u01b0\u1edbc r\u00fat\". ",
            "H\u00e3y \u0111\u1ebfn \"c\u1eadn h\u1ea3i\" gi\u00fap Shizuka t\u00ecm 5 \"tr\u00e1i tim v\u1ecf \u1ed1c\" ",
            "H\u00e3y \u0111\u1ebfn \"vi\u1ec5n h\u1ea3i\" gi\u00fap Suneo thu th\u1eadp 8 \"tr\u00e1i tim ng\u1ecdc trai\" ",
            "\u0110\u1ebfn th\u00e0nh ph\u1ed1 nh\u00e2n ng\u01b0 t\u1ed9c. ",
            "D\u00f9ng B\u00e1nh bao d\u01b0a gang n\u00e2ng c\u1ea5p 1 b\u1ea3o b\u1ed1i th\u1ea7n k\u00ec c\u1ee7a Doraemon. ",
            "S\u1eed d\u1ee5ng pha l\u00ea xanh \u0111\u1ec3 n\u00e2ng c\u1ea5p k\u0129 n\u0103ng ch\u00e9m c\u1ee7a Nobita. ",
            "Mua m\u1ed9t chi\u1ebfc ch\u00eca kh\u00f3a v\u00e0ng \u1edf Saka. ",
            "T\u1edbi \"trang tr\u1ea1i h\u1ea3i qu\u1ef3\" \u0111\u1ec3 t\u00ecm 10 \"h\u1ea3i qu\u1ef3 th\u01a1m ngon\" cho Hary. ",
            "T\u1edbi \"trang tr\u1ea1i h\u1ea3i qu\u1ef3\" \u0111\u1ec3 t\u00ecm 10 \"tr\u00e1i tim h\u1ea3i qu\u1ef3\" cho vi\u1ec7c nghi\u00ean c\u1ee9u. ",
            "H\u00e3y \u0111i\u1ec1u tra t\u00ecnh h\u00ecnh c\u1ee7a \"trang tr\u1ea1i c\u00e1 ch\u00ecnh\" \u0111i\u1ec1u ki\u1ec7n, ph\u1ea3i \u0111i \u0111\u1ebfn t\u1ea5t c\u1ea3 c\u00e1c g\u00f3c. ",
            "H\u00e3y \u0111\u1ebfn \"trang tr\u1ea1i c\u00e1 ch\u00ecnh\" \u0111\u1ec3 t\u00ecm 10 \"tr\u00e1i tim c\u00e1 ch\u00ecnh\" cho vi\u1ec7c nghi\u00ean c\u1ee9u. ",
            "H\u00e3y \u0111\u1ebfn \"trang tr\u1ea1i vua m\u1ef1c \" \u0111i\u1ec1u tra, \u0111\u00e1nh b\u1ea1i \"vua m\u1ef1c ch\u1ea1y tr\u1ed1n\". ",
            "H\u00e3y \u0111\u1ebfn \"trang tr\u1ea1i m\u1ef1c\" \u0111\u1ec3 t\u00ecm 10 \"tr\u00e1i tim m\u1ef1c\" cho vi\u1ec7c nghi\u00ean c\u1ee9u ",
            "H\u00e3y \u0111\u1ebfn \"trang tr\u1ea1i c\u00e1 m\u1eadp\" \u0111\u1ec3 t\u00ecm 10 \"tr\u00e1i tim c\u00e1 m\u1eadp\" cho vi\u1ec7c nghi\u00ean c\u1ee9u ",
            "V\u00e0o \"trang tr\u1ea1i c\u00e1 m\u1eadp\" \u0111\u00e1nh b\u1ea1i c\u00e1c con c\u00e1 m\u1eadp kh\u1ed5ng l\u1ed3, c\u1ee9u c\u00e1c b\u1ea1n ",
            "\u0110\u1ebfn \u0111i\u1ec1u tra r\u1ea1n san h\u00f4 tr\u00e2n ch\u00e2u ph\u00eda nam",
            "\u0110\u1ebfn \u0111i\u1ec1u tra r\u1ea1n san h\u00f4 tr\u00e2n ch\u00e2u ph\u00eda t\u00e2y ",
            "\u0110\u1ebfn \u0111i\u1ec1u tra r\u1ea1n san h\u00f4 tr\u00e2n ch\u00e2u ph\u00eda \u0111\u00f4ng.",
            "\u0110\u1ebfn \u0111i\u1ec1u tra r\u1ea1n san h\u00f4 tr\u00e2n ch\u00e2u ph\u00eda b\u1eafc ",
            "\u0110\u1ebfn \u0111i\u1ec1u tra di t\u00edch ti\u1ec1n s\u1eed ",
            "\u0110\u1ebfn \u0111i\u1ec1u tra di t\u00edch x\u00e1c t\u00e0u ch\u00ecm ",
            "\u0110\u1ebfn \u0111i\u1ec1u tra di t\u00edch \u0111\u00e1 k\u00ec qu\u00e1i ",
            "\u0110\u1ebfn \u0111i\u1ec1u tra di t\u00edch Atlantis  ",
            "\u0110\u1ebfn c\u00e1c \"\u0111\u01b0\u1eddng h\u1ea7m d\u01b0\u1edbi bi\u1ec3n\" \u0111\u1ec3 ch\u1eb7n \u0111\u00e1nh c\u00e1c binh s\u0129 qu\u00e1i ng\u01b0 t\u1ed9c \u0111\u1ebfn x\u00e2m chi\u1ebfm",
            "\u0110\u1ebfn \"r\u00e3nh bi\u1ec3n s\u00e2u\" \u0111\u1ec3 ch\u1eb7n \u0111\u00e1nh c\u00e1c binh s\u0129 qu\u00e1i ng\u01b0 t\u1ed9c \u0111\u1ebfn x\u00e2m chi\u1ebfm ",
            "\u0110\u1ebfn \"n\u00fai l\u1eeda d\u01b0\u1edbi bi\u1ec3n\" \u0111\u1ec3 ch\u1eb7n \u0111\u00e1nh c\u00e1c binh s\u0129 qu\u00e1i ng\u01b0 t\u1ed9c \u0111\u1ebfn x\u00e2m chi\u1ebfm",
            "\u0110\u00e3 \u0111\u00e1nh b\u1ea1i ho\u00e0n to\u00e0n s\u1ef1 x\u00e2m chi\u1ebfm c\u1ee7a qu\u00e1i ng\u01b0 t\u1ed9c, \u0111o\u1ea1t l\u1ea1i thanh ki\u1ebfm ng\u01b0\u1eddi c\u00e1. " };

    /**
     * The final modifier stops the reference from being replaced, but each element can still be
     * reassigned. Some texts occur at more than one index, and the array ends with seven empty
     * entries. Every caller depends on the positions as written, so a new entry belongs at the
     * end, or every later index moves by one.
     */
    public static final String[] dialogMessages = {
            "B\u1ea1n kh\u00f4ng c\u1ea7n m\u1edf kh\u00f3a ",
            "M\u1edf kh\u00f3a th\u1ea5t b\u1ea1i, kh\u00f4ng \u0111\u1ee7 huy ch\u01b0\u01a1ng d\u0169ng c\u1ea3m, c\u1ea7n t\u1ea5t c\u1ea3: ",
            "M\u1edf kh\u00f3a th\u1ea5t b\u1ea1i, kh\u00f4ng \u0111\u1ee7 pha l\u00ea \u0111\u1ecf, c\u1ea7n t\u1ea5t c\u1ea3: ",
            "M\u1edf kh\u00f3a th\u00e0nh c\u00f4ng, m\u1ea5t ",
            "Pha l\u00ea \u0111\u1ecf ",
            "Huy ch\u01b0\u01a1ng d\u0169ng c\u1ea3m ",
            "\u0110\u00e3 \u0111\u1ea1t \u0111\u1ebfn c\u1ea5p cao nh\u1ea5t, kh\u00f4ng c\u1ea7n l\u00ean c\u1ea5p n\u1eefa ",
            "L\u00ean c\u1ea5p th\u00e0nh c\u00f4ng, b\u1ecb m\u1ea5t ",
            "B\u00e1nh bao d\u01b0a gang ",
            "Pha l\u00ea xanh ",
            "Ch\u01b0a th\u1ec3 l\u00ean c\u1ea5p, thi\u1ebfu b\u00e1nh bao d\u01b0a gang, t\u1ed5ng c\u1ed9ng c\u1ea7n",
            "T\u1ea1m th\u1eddi kh\u00f4ng th\u1ec3 n\u00e2ng c\u1ea5p ",
            "T\u1ea1m th\u1eddi kh\u00f4ng th\u1ec3 n\u00e2ng c\u1ea5p ",
            "Kh\u00f4ng \u0111\u1ee7 pha l\u00ea xanh, l\u00ean c\u1ea5p th\u1ea5t b\u1ea1i, c\u1ea7n t\u1ea5t c\u1ea3: ",
            "Mua h\u00e0ng th\u00e0nh c\u00f4ng, s\u1ed1 l\u01b0\u1ee3ng ch\u00eca kh\u00f3a v\u00e0ng +1 ",
            "Mua h\u00e0ng th\u1ea5t b\u1ea1i, kh\u00f4ng \u0111\u1ee7 v\u00e0ng ",
            "H\u00e3y ch\u1ecdn ch\u00e9m n\u01b0\u1edbc r\u00fat \u0111\u1ec3 m\u1edf kh\u00f3a ",
            "H\u00e3y ch\u1ecdn c\u1eeda t\u00f9y \u00fd \u0111\u1ec3 m\u1edf kh\u00f3a  ",
            "Nh\u1eadn \u0111\u01b0\u1ee3c kinh nghi\u1ec7m ",
            "Nh\u1eadn \u0111\u01b0\u1ee3c v\u00e0ng ",
            "Nh\u1eadn \u0111\u01b0\u1ee3c ",
            "M\u1edf r\u01b0\u01a1ng b\u00e1u th\u00e0nh c\u00f4ng, m\u1ea5t 1 chi\u1ebfc ch\u00eca kh\u00f3a v\u00e0ng, nh\u1eadn \u0111\u01b0\u1ee3c ",
            "\u0110i\u1ec1u ki\u1ec7n hi\u1ec7n t\u1ea1i kh\u00f4ng \u0111\u1ee7, kh\u00f4ng th\u1ec3 m\u1edf r\u01b0\u01a1ng b\u00e1u ",
            "H\u00e3y ki\u1ec3m tra xem trong ba l\u00f4 c\u00f3 ch\u00eca kh\u00f3a v\u00e0ng kh\u00f4ng, n\u1ebfu mu\u1ed1n m\u1edf r\u01b0\u01a1ng b\u00e1u c\u1ea7n ph\u1ea3i c\u00f3 1 chi\u1ebfc ch\u00eca kh\u00f3a v\u00e0ng",
            "Kh\u00f4ng c\u00f3 b\u1ea3o b\u1ed1i n\u00e0o c\u00f3 th\u1ec3 d\u00f9ng \u0111\u01b0\u1ee3c ",
            "M\u1edf kh\u00f3a ",
            "L\u00ean c\u1ea5p ",
            "Hi\u1ec7n t\u1ea1i kh\u00f4ng c\u00f3 l\u01b0u tr\u1eef ",
            "C\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n tho\u00e1t ra? ",
            "Hi\u1ec7n t\u1ea1i kh\u00f4ng c\u00f3 nhi\u1ec7m v\u1ee5 ",
            "K\u1ef9 n\u0103ng hi\u1ec7n t\u1ea1i ch\u01b0a \u0111\u01b0\u1ee3c m\u1edf kh\u00f3a. ",
            "C\u00f3 tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i kh\u00f4ng? ",
            "C\u00f3 tr\u1edf v\u1ec1 menu ch\u00ednh kh\u00f4ng? ",
            "Ch\u01b0a m\u1edf kh\u00f3a. ",
            "C\u1ea5p \u0111\u1ed9:",
            "L\u1ef1c chi\u1ebfn \u0111\u1ea5u: ",
            ". ",
            "Ch\u1ecdn s.l mua ",
            "Ch\u1eafc ch\u1eafn mua? ",
            "S\u1ee9c m\u1ea1nh \u0111\u00e3 \u0111\u01b0\u1ee3c ph\u1ee5c h\u1ed3i ",
            "H\u1ed3 s\u01a1 \u0111\u00e3 l\u01b0u l\u1ea1i ",
            "C\u00f3 m\u1edf \u00e2m thanh kh\u00f4ng? ",
            "Ch\u00fac m\u1eebng b\u1ea1n \u0111\u00e3 v\u01b0\u1ee3t qua ph\u1ea7n 1 c\u1ee7a tr\u00f2 ch\u01a1i \"Nobita v\u00e0 truy\u1ec1n thuy\u1ebft ng\u01b0\u1eddi c\u00e1\". Ph\u1ea7n 2 s\u1ebd \u0111\u01b0\u1ee3c ra m\u1eaft v\u00e0o th\u00e1ng 3/2012 v\u1edbi nhi\u1ec1u t\u00ecnh ti\u1ebft ly k\u1ef3, nhi\u1ec1u nhi\u1ec7m v\u1ee5 h\u1ea5p d\u1eabn v\u00e0 nhi\u1ec1u qu\u00e1i v\u1eadt r\u1ea5t m\u1ea1nh!! H\u00e3y theo d\u00f5i t\u1ea1i \u0111\u1ecba ch\u1ec9 http://portal.example!",
            "H\u00e3y n\u00e2ng gi\u00e1 tr\u1ecb SP k\u1ecbp th\u1eddi! ",
            "Vui l\u00f2ng kh\u00f4ng \u1ea5n v\u00e0o kh\u00f3a n\u1eefa",
            "K\u0129 n\u0103ng n\u00e0y c\u1ee7a Doraemon l\u00e0 k\u0129 n\u0103ng t\u1ea5n c\u00f4ng ch\u1ee7 \u0111\u1ed9ng, kh\u00f4ng c\u1ea7n ph\u1ea3i th\u00eam ph\u00edm t\u1eaft",
            "Hi\u1ec7n t\u1ea1i kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng h\u1ed3 s\u01a1 l\u01b0u tr\u1eef! ",
            "C\u00e1i ",
            "S\u1ed1 d\u01b0 kh\u00f4ng \u0111\u1ee7 ",
            "Xin vui l\u00f2ng nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng mua ",
            "Mua h\u00e0ng th\u00e0nh c\u00f4ng, s\u1ed1 d\u01b0 hi\u1ec7n t\u1ea1i: ",
            "Hi\u1ec7n t\u1ea1i kh\u00f4ng th\u1ec3 \u0111\u1ec3 l\u01b0u tr\u1eef, h\u00e3y l\u01b0u tr\u1eef \u1edf khu v\u1ef1c an to\u00e0n ",
            "L\u01b0u h\u1ed3 s\u01a1 th\u00e0nh c\u00f4ng ",
            "Ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i ",
            "Tr\u00f2 ch\u01a1i \u0111ang t\u1ea1m d\u1eebng ... ",
            "H\u00e3y ch\u1ecdn c\u1eeda t\u00f9y \u00fd \u0111\u1ec3 m\u1edf kh\u00f3a  ",
            "T\u1ea1m th\u1eddi kh\u00f4ng th\u1ec3 m\u1edf kh\u00f3a ",
            "H\u00e3y ch\u1ecdn ch\u00e9m n\u01b0\u1edbc r\u00fat \u0111\u1ec3 m\u1edf kh\u00f3a ",
            "T\u1ea1m th\u1eddi kh\u00f4ng th\u1ec3 m\u1edf kh\u00f3a ",
            "X\u00f3a l\u01b0u tr\u1eef ",
            "V\u1ec1 th\u00f4ng tin ho\u1eb7c h\u00ecnh \u1ea3nh kh\u00e1c",
            "B\u1ea5m ph\u00edm m\u1ec1m tr\u00e1i \u0111\u1ec3 tr\u1edf v\u1ec1 menu ch\u00ednh ",
            "B\u1ea5m ph\u00edm m\u1ec1m tr\u00e1i \u0111\u1ec3 tr\u1edf v\u1ec1 khu c\u1eafm tr\u1ea1i ",
            "B\u1ea5m ph\u00edm m\u1ec1m tr\u00e1i \u0111\u1ec3 tr\u1edf v\u1ec1 th\u00e0nh ph\u1ed1 nh\u00e2n ng\u01b0 t\u1ed9c",
            "\u0110ang t\u1ea3i: ",
            "Hi\u1ec7n t\u1ea1i \u0111i\u1ec3m BOSS kh\u00f4ng th\u1ec3 m\u1edf \u0111\u01b0\u1ee3c c\u00e1nh c\u1eeda th\u1ea7n k\u00ec ",
            "", "", "", "", "", "", "" };

    /**
     * Maps the current GameConfig.stage to a result code: 0, -1 or 1 for the listed states, and -100
     * for any other state. The 0 and -1 groups mostly run in step, so each 0 state is usually
     * followed by a -1 state a few numbers later (6/7, 14/15, 18/19 and so on). New states must be
     * added to the right group by hand; a state left out silently falls to -100.
     */
    public static int resultForState() {
        // GameConfig.stage is read once at the switch, so a single call always answers for one
        // consistent value. The case labels with no statement of their own fall through to the
        // next return, which is how each group of labels shares one result.
        switch (GameConfig.stage) {
        // Example: with GameConfig.stage equal to 6, control enters here, falls through the labels
        // 9 to 78 and returns 0 from the shared return below.
        case 6:
        case 9:
        case 14:
        case 18:
        case 22:
        case 27:
        case 32:
        case 37:
        case 41:
        case 46:
        case 51:
        case 55:
        case 60:
        case 65:
        case 69:
        case 73:
        case 78:
            return 0;
        // The -1 group works the same way. A stage of 4 or 79 falls through to the return -1 after
        // case 79. No stage appears in more than one group, which Java enforces anyway, since a
        // duplicate case label fails to compile.
        case 4:
        case 7:
        case 12:
        case 15:
        case 19:
        case 24:
        case 29:
        case 33:
        case 38:
        case 42:
        case 48:
        case 52:
        case 56:
        case 61:
        case 66:
        case 70:
        case 74:
        case 79:
            return -1;
        // States 2, 10, 23, 28, 47 and 83 return 1. These are the same states
        // isTerminalState treats as terminal. Keep the two lists in step
        // when adding or removing such a state.
        case 2:
        case 10:
        case 23:
        case 28:
        case 47:
        case 83:
            return 1;
        // Any stage not listed above ends here, including 0, 1, 3, 5 and every negative or
        // unlisted large value. For example, a stage of 3 or 100 returns -100. The -100 sits
        // outside the 0, -1 and 1 codes, so callers can tell an unlisted stage from a listed one.
        default:
            return -100;
        }

    }

    /**
     * True when the stage is 10, 23, 28, 47 or 83, or any value up to 2 (this covers 0, 1, 2 and
     * any negative stage). The checks only read state and do not change it.
     */
    public static boolean isTerminalState() {
        // The comparisons only read values, so their order changes no result. Evaluation stops at
        // the first true test. Examples: a stage of 10 is true at the first test; a stage of -3 or
        // 1 is true at the second through the less-than-or-equal test; 23 is true at the third. A
        // stage of 24 fails all six tests and falls through to false.
        if ( (GameConfig.stage == 10) || (GameConfig.stage <= 2) || (GameConfig.stage == 23) || (GameConfig.stage == 28) || (GameConfig.stage == 47)
                || (GameConfig.stage == 83)) {
            return true;
        }
        // Reached only for a stage of 3 or higher that is not 10, 23, 28, 47 or 83, for example 4,
        // 11 or 84.
        return false;
    }

    /**
     * Returns the element at the given position in the array questMessages refers to at call time,
     * so a replaced array is seen right away. No bounds check is made. A negative index or one at
     * or past questMessages.length throws ArrayIndexOutOfBoundsException. If code has stored null
     * in that slot, null is returned.
     */
    public static String getMessage(int index) {
        return questMessages[index];
    }

    /**
     * Declared after the methods, but it is still set during class initialization, before any
     * static method can run. Since it is a plain literal and no earlier initializer reads it,
     * moving it elsewhere in the class would not change its starting value of 5.
     */
    public static int initialLives = 5;
}
