/*
 * Holds the resource id constant for the view tree lifecycle owner.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static int view_tree_lifecycle_owner = 2131231006;
}
