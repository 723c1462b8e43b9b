// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.MapCodec): reads a value from the keys of a
// JSON object and writes it into one.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<A> {
    public abstract DataResult<A> read(JsonObject object);

    public abstract DataResult<Void> write(A value, JsonObject object);

    /** This map codec as a codec of whole JSON objects. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(json -> json != null && json.isJsonObject() ? self.read(json.getAsJsonObject())
                        : DataResult.error(() -> "Not a JSON object: " + json),
                value -> {
                    JsonObject object = new JsonObject();
                    return self.write(value, object).map(v -> (JsonElement) object);
                });
    }

    /** A record field: this codec with the getter that takes the field's value out of the record. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public DataResult<S> read(JsonObject object) { return self.read(object).map(to); }
            public DataResult<Void> write(S value, JsonObject object) { return self.write(from.apply(value), object); }
        };
    }
    /** Checks every decoded (and encoded) value; an error result rejects it. */
    public MapCodec<A> validate(Function<A, DataResult<A>> check) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public DataResult<A> read(JsonObject object) { return self.read(object).flatMap(check); }
            public DataResult<Void> write(A value, JsonObject object) { return check.apply(value).flatMap(v -> self.write(v, object)); }
        };
    }
}
