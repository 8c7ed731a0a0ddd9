// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit;

/** Checked failure of a WorldEdit operation. */
public class WorldEditException extends Exception {
    public WorldEditException(String message) {
        super(message);
    }

    public WorldEditException(String message, Throwable cause) {
        super(message, cause);
    }
}
