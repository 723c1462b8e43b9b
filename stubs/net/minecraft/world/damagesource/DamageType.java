// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.DamageType): a kind of damage, as a
// damage_type data file describes it.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;

public record DamageType(String msgId, float exhaustion) {
    /** Reads a damage_type file: {"message_id": "...", "exhaustion": 0.1, ...}. */
    public static DamageType fromJson(JsonObject json) {
        // Minecraft errs without exhaustion; here it gives 0.
        return new DamageType(json.get("message_id").getAsString(), json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F);
    }
}
