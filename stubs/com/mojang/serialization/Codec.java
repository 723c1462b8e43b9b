// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.Codec): reads a value from JSON and writes it
// back, with the stock codecs and the combinators the mod uses.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

public interface Codec<A> {
    DataResult<A> read(JsonElement json);

    DataResult<JsonElement> write(A value);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return read(ops.toJson(input)); }

    static <A> Codec<A> of(Function<JsonElement, DataResult<A>> reader, Function<A, DataResult<JsonElement>> writer) {
        return new Codec<>() {
            public DataResult<A> read(JsonElement json) {
                try {
                    return reader.apply(json);
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Not valid: " + json + " (" + e.getMessage() + ")");
                }
            }
            public DataResult<JsonElement> write(A value) { return writer.apply(value); }
        };
    }

    private static <A> Codec<A> primitive(String what, Function<JsonPrimitive, A> reader, Function<A, JsonPrimitive> writer) {
        return of(json -> json != null && json.isJsonPrimitive() ? DataResult.success(reader.apply(json.getAsJsonPrimitive()))
                        : DataResult.error(() -> "Not a " + what + ": " + json),
                value -> DataResult.success(writer.apply(value)));
    }

    Codec<String> STRING = primitive("string", p -> {
        if (!p.isString()) throw new IllegalArgumentException("not a string");
        return p.getAsString();
    }, JsonPrimitive::new);
    /**
     * Here a numeric string such as "5" decodes and a boolean fails, because gson's getAsInt
     * parses text; DataFixerUpper's JsonOps.INSTANCE rejects strings and reads booleans as 1 or 0.
     */
    Codec<Integer> INT = primitive("number", JsonPrimitive::getAsInt, JsonPrimitive::new);

    static <A> Codec<List<A>> list(Codec<A> element) {
        return of(json -> {
            if (json == null || !json.isJsonArray()) return DataResult.error(() -> "Not a list: " + json);
            List<A> values = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                DataResult<A> r = element.read(e);
                // The first bad element fails the whole list with no partial result;
                // DataFixerUpper's list codec keeps the elements that did decode as a partial
                // result.
                if (r.isError()) return DataResult.error(() -> r.error().get().message());
                values.add(r.getOrThrow());
            }
            return DataResult.success(values);
        }, values -> {
            JsonArray array = new JsonArray();
            for (A v : values) {
                DataResult<JsonElement> r = element.write(v);
                if (r.isError()) return r;
                array.add(r.getOrThrow());
            }
            return DataResult.success(array);
        });
    }

    default Codec<List<A>> listOf() { return list(this); }

    /** The value under one key of an object. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public DataResult<A> read(com.google.gson.JsonObject object) {
                JsonElement e = object.get(name);
                if (e == null) return DataResult.error(() -> "No key " + name + " in " + object);
                return self.read(e).mapError(m -> name + ": " + m);
            }
            public DataResult<Void> write(A value, com.google.gson.JsonObject object) {
                return self.write(value).map(json -> { object.add(name, json); return null; });
            }
        };
    }
    /** The value under a key that may be absent (then empty). */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public DataResult<Optional<A>> read(com.google.gson.JsonObject object) {
                JsonElement e = object.get(name);
                if (e == null || e instanceof JsonNull) return DataResult.success(Optional.empty());
                return self.read(e).map(Optional::of).mapError(m -> name + ": " + m);
            }
            public DataResult<Void> write(Optional<A> value, com.google.gson.JsonObject object) {
                if (value.isEmpty()) return DataResult.success(null);
                return self.write(value.get()).map(json -> { object.add(name, json); return null; });
            }
        };
    }
    /** The value under a key that may be absent (then the default, which is also left out when writing). */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), v -> java.util.Objects.equals(v, defaultValue) ? Optional.empty() : Optional.of(v));
    }
}
