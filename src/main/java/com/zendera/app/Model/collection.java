/*
 * Holds one file Uri, set through the constructor and read back with getFileUri.
 */
package com.zendera.app.Model;

import android.net.Uri;

public class collection {

    Uri fileUri;

    public collection() {
    }

    public collection (Uri fileUri) {
        this.fileUri = fileUri;
    }

    public Uri getFileUri() {
        return fileUri;
    }
}
