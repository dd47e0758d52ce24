/*
 * Holds one public compile-time int constant, stringId, and nothing else.
 */
package app.shared;

public final class StringIds {
    public final static int stringId = 2131820546;
}
