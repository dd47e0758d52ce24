/*
 * Holds one public compile-time int constant, layoutId, and nothing else.
 */
package app.shared;

public final class LayoutIds {
    public final static int layoutId = 2131492916;
}
