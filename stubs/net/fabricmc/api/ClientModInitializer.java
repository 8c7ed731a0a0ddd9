// Plain stand-in of the Fabric API and Loader for this project's host, not Fabric itself:
// the client entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
