// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

/** Runs operations. */
public final class Operations {
    private Operations() {
    }

    public static void complete(Operation operation) throws WorldEditException {
        // Runs the operation once, unlike WorldEdit, which keeps calling resume until it is done.
        operation.run();
    }
}
