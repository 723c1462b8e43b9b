// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.JsonOps): the JSON format (gson trees).
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement toJson(JsonElement value) { return value; }
}
