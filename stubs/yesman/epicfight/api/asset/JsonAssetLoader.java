// Stand-in for Epic Fight (yesman.epicfight.api.asset.JsonAssetLoader): loads an animation's clip when it is
// made. A clip file /assets/<namespace>/animmodels/animations/<path>.json may give its length and keyframes:
//   {"total_time": 1.2, "joints": {"Root": [{"time": 0.0, "translation": [x, y, z], "rotation": [x, y, z, w],
//    "scale": [x, y, z]}, ...]}}
// Epic Fight's own asset files are not here: a clip with no file and no length of its own gets a plausible one
// (a loop 1 s; another animation the latest end of its state windows, time events and trails, else 1 s).
package yesman.epicfight.api.asset;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joml.Quaternionf;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.JointTransform;
import yesman.epicfight.api.animation.Keyframe;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.api.utils.math.Vec3f;

public final class JsonAssetLoader {
    private JsonAssetLoader() {}

    public static String clipPath(ResourceLocation name) {
        return "/assets/" + name.getNamespace() + "/animmodels/animations/" + name.getPath() + ".json";
    }

    /** Loads the clip of a newly made animation (see the class comment). */
    public static void loadClip(ResourceLocation name, DynamicAnimation animation) {
        if (name == null || animation == null) return;
        try (InputStream in = JsonAssetLoader.class.getResourceAsStream(clipPath(name))) {
            if (in != null) {
                read(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject(), animation);
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read the clip of " + name + ": " + e.getMessage(), e);
        }
        if (animation.getTotalTime() <= 0.0F) animation.setTotalTime(plausibleLength(animation));
    }

    /**
     * Keyframes here are objects with separate translation, scale and rotation (x, y, z, w,
     * normalized on load), and a missing part falls back to zero translation, unit scale or
     * identity rotation. Epic Fight's own exported animation files instead give each joint's
     * keyframes as lists of times and 4x4 transform matrices, and this stub does not read that
     * form.
     */
    private static void read(JsonObject json, DynamicAnimation animation) {
        float latest = 0.0F;
        if (json.has("joints")) {
            for (Map.Entry<String, JsonElement> joint : json.getAsJsonObject("joints").entrySet()) {
                List<Keyframe> keyframes = new ArrayList<>();
                for (JsonElement element : joint.getValue().getAsJsonArray()) {
                    JsonObject k = element.getAsJsonObject();
                    float time = k.get("time").getAsFloat();
                    Vec3f t = vec(k, "translation", 0.0F);
                    Vec3f s = vec(k, "scale", 1.0F);
                    Quaternionf r = new Quaternionf();
                    if (k.has("rotation")) {
                        JsonArray q = k.getAsJsonArray("rotation");
                        r.set(q.get(0).getAsFloat(), q.get(1).getAsFloat(), q.get(2).getAsFloat(), q.get(3).getAsFloat()).normalize();
                    }
                    keyframes.add(new Keyframe(time, new JointTransform(t, r, s)));
                    latest = Math.max(latest, time);
                }
                keyframes.sort((a, b) -> Float.compare(a.time(), b.time()));
                animation.getAnimationClip().addJointTransform(joint.getKey(), new TransformSheet(keyframes.toArray(Keyframe[]::new)));
            }
        }
        if (json.has("total_time")) animation.setTotalTime(json.get("total_time").getAsFloat());
        else if (animation.getTotalTime() <= 0.0F) animation.setTotalTime(latest);
    }

    private static Vec3f vec(JsonObject k, String key, float fallback) {
        if (!k.has(key)) return new Vec3f(fallback, fallback, fallback);
        JsonArray a = k.getAsJsonArray(key);
        return new Vec3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }

    private static float plausibleLength(DynamicAnimation animation) {
        if (animation.isRepeat() || !(animation instanceof StaticAnimation s)) return 1.0F;
        float latest = s.getStateSpectrum().latestEnd();
        for (AnimationEvent.InTimeEvent event : s.getTimeEvents()) latest = Math.max(latest, event.getTime() + 0.05F);
        for (TrailInfo trail : s.getProperty(ClientAnimationProperties.TRAIL_EFFECT).orElse(List.of())) latest = Math.max(latest, trail.endTime());
        return latest > 0.0F ? latest : 1.0F;
    }
}
