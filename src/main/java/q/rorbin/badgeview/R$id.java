/*
 * Holds fixed integer constants that other code reads by name, with the class serving only to
 * group them.
 */
package q.rorbin.badgeview;

public final class R$id {
    public static final int all = 0x7f080057;
    public static final int chains = 0x7f08008e;
    public static final int none = 0x7f0803c8;
    public static final int packed = 0x7f0803d4;
    public static final int parent = 0x7f0803d6;
    public static final int spread = 0x7f08047d;
    public static final int spread_inside = 0x7f08047e;
    public static final int wrap = 0x7f08051c;
    
    /**
     * The private constructor blocks instantiation, so the constants are reachable only as static
     * fields.
     */
    private R$id() {}
}
