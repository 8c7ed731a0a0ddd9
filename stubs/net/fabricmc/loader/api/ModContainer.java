// Plain stand-in of the Fabric API and Loader for this project's host, not Fabric itself:
// a mod read from a fabric.mod.json on the classpath.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;

public final class ModContainer {
    private final JsonObject json;

    ModContainer(JsonObject json) {
        this.json = json;
    }

    public ModContainer getMetadata() {
        return this;
    }

    public Version getVersion() {
        return new Version(json.get("version").getAsString());
    }

    public record Version(String getFriendlyString) {
    }

    public String getId() {
        return json.get("id").getAsString();
    }

    JsonObject json() {
        return json;
    }
}
