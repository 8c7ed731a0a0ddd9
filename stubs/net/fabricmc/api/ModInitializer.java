// Plain stand-in of the Fabric API and Loader for this project's host, not Fabric itself:
// the main entrypoint type.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
