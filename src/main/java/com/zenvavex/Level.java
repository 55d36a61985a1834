/*
 * Immutable pairing of an xp value, a string resource id and an image id that may be null.
 */
package com.zenvavex;

public class Level {
    public final int xp;
    public final int stringId;
    public final Integer imageId;

    public Level(int xp, int stringId, Integer imageId) {
        this.xp = xp;
        this.stringId = stringId;
        this.imageId = imageId;
    }
}
