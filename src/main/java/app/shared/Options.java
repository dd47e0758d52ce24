/*
 * Holds no state, and its package-private constructor takes a flag, a MIME type and a bundle.
 */
package app.shared;

import android.os.Bundle;

public final class Options {
    Options(boolean allowDocument, String mimeType, Bundle extras) {

    }
}
