/*
 * Holds styleable attribute arrays and the int indexes that locate single attributes inside them,
 * mostly for the RecyclerView attribute set.
 */
package androidx.recyclerview;

public abstract class R$styleable {
    /**
     * Each RecyclerView_ int here is a position in the RecyclerView array, not a resource id;
     * indexes 0 through 10 cover all 11 entries of that array.
     */
    public static int RecyclerView_android_descendantFocusability = 1;
    /**
     * With no initializer this field is 0, so it names the first entry of the RecyclerView array.
     */
    public static int RecyclerView_android_orientation;
    /**
     * Each int array lists the attribute ids of one styleable group in a fixed order, and the
     * matching index constants depend on that order.
     */
    public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903086, 2130903256};
    public static int[] CoordinatorLayout = {2130903255, 2130903359};
    public static int[] CoordinatorLayout_Layout = {16842931, 2130903260, 2130903261, 2130903262, 2130903263, 2130903264, 2130903265};
    public static int[] FontFamily = {2130903223, 2130903224, 2130903225, 2130903226, 2130903227, 2130903228, 2130903229};
    public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903221, 2130903230, 2130903231, 2130903232, 2130903418};
    public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] GradientColorItem = {16843173, 16844052};
    public static int RecyclerView_fastScrollEnabled = 2;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 5;
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 6;
    public static int RecyclerView_layoutManager = 7;
    public static int RecyclerView_reverseLayout = 8;
    public static int RecyclerView_spanCount = 9;
    public static int RecyclerView_stackFromEnd = 10;
    /**
     * Reordering or resizing this array would shift every RecyclerView_ index above; for example,
     * RecyclerView_spanCount = 9 reads the tenth entry.
     */
    public static int[] RecyclerView = {16842948, 16842993, 2130903215, 2130903216, 2130903217, 2130903218, 2130903219, 2130903259, 2130903331, 2130903351, 2130903357};
}
