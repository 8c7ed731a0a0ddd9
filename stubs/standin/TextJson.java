// Part of this project's stand-in host: a JSON text component ({"text"|"translate", "with",
// "color", "bold", "extra"}) as a text.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class TextJson {
    private TextJson() {
    }

    public static class_5250 parse(String json) {
        return parse(JsonParser.parseString(json));
    }

    private static class_5250 parse(JsonElement element) {
        if (element.isJsonPrimitive()) {
            return class_2561.method_43470(element.getAsString());
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            class_5250 first = parse(array.get(0));
            for (int i = 1; i < array.size(); i++) {
                first.method_10852(parse(array.get(i)));
            }
            return first;
        }
        JsonObject object = element.getAsJsonObject();
        class_5250 text;
        if (object.has("translate")) {
            List<Object> args = new ArrayList<>();
            if (object.has("with")) {
                object.getAsJsonArray("with").forEach(arg -> args.add(parse(arg)));
            }
            text = class_2561.method_43469(object.get("translate").getAsString(), args.toArray());
        } else {
            text = class_2561.method_43470(object.has("text") ? object.get("text").getAsString() : "");
        }
        if (object.has("color") && class_124.byColorName(object.get("color").getAsString()) != null) {
            text.method_27692(class_124.byColorName(object.get("color").getAsString()));
        }
        if (object.has("bold") && object.get("bold").getAsBoolean()) {
            text.method_27692(class_124.field_1067);
        }
        if (object.has("extra")) {
            object.getAsJsonArray("extra").forEach(extra -> text.method_10852(parse(extra)));
        }
        return text;
    }
}
