/*
 * Immutable holder that exposes the given tag and Bundle as public final fields.
 */
package app.shared;

import android.os.Bundle;

public final class TaggedBundle {
    public final String tag;
    public final Bundle args;

    public TaggedBundle(int resId, String tag, Bundle args) {
        this.tag = tag;
        this.args = args;
    }
}
