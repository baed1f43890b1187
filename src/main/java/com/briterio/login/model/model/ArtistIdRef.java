/*
 * Holds an integer artist id, built empty, from an int, or from a decimal string.
 */
package com.briterio.login.model.model;

import android.support.annotation.NonNull;

public class ArtistIdRef {
    public int id;

    public ArtistIdRef() {
    }

    public ArtistIdRef(int id) {
        this.id = id;
    }

    public ArtistIdRef(@NonNull String idString) {
        // Throws NumberFormatException for text that is not a base-10 integer.
        id = Integer.parseInt(idString, 10);
    }
}
