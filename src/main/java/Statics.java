public final class Statics {
    /**
     * A value of 2 makes formatBigDecimal show three decimals. Any other value, including this
     * default, gives two.
     */
    public static int IDTipLicitacije = 0;
}
