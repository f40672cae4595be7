/*
 * Holds dimension resource ids for the fast-scroll thickness, margin and minimum range.
 */
package androidx.recyclerview;

public abstract class R$dimen {
    public static int fastscroll_default_thickness = 2131099765;
    public static int fastscroll_margin = 2131099766;
    public static int fastscroll_minimum_range = 2131099767;
}
