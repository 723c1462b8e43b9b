// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.codecs.RecordCodecBuilder): builds a codec
// of a record from its fields (a codec for each plus the getter that reads it from the record) and the
// function that makes the record from the decoded fields.
package com.mojang.serialization.codecs;

import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonObject;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    /** The codec of the record the builder function describes: {@code i -> i.group(fields...).apply(i, Record::new)}. */
    public static <O> MapCodec<O> mapCodec(Function<Instance, ? extends MapCodec<O>> builder) { return builder.apply(Instance.INSTANCE); }

    /** Decodes every field, then builds the record; encodes each field from the record's getters. */
    static <O> MapCodec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> factory) {
        return new MapCodec<>() {
            // Reads straight from a Gson JsonObject, where the library's map codecs decode through
            // any DynamicOps.
            public DataResult<O> read(JsonObject object) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    // A failing field ends decoding at once with its own message, where the
                    // library's codec still decodes the other fields and joins all their error
                    // messages.
                    DataResult<?> r = fields.get(i).codec.read(object);
                    if (r.isError()) return DataResult.error(() -> r.error().get().message());
                    values[i] = r.getOrThrow();
                }
                return DataResult.success(factory.apply(values));
            }
            public DataResult<Void> write(O value, JsonObject object) {
                for (RecordCodecBuilder<O, ?> f : fields) {
                    DataResult<Void> r = writeField(f, value, object);
                    if (r.isError()) return r;
                }
                return DataResult.success(null);
            }
        };
    }
    private static <O, F> DataResult<Void> writeField(RecordCodecBuilder<O, F> field, O value, JsonObject object) {
        return field.codec.write(field.getter.apply(value), object);
    }

    /** What the builder function receives: groups the fields. */
    public static final class Instance {
        static final Instance INSTANCE = new Instance();

        private Instance() {}

        /**
         * Only three fields can be grouped here, where the library's group takes one to sixteen.
         */
        public <O, T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) { return new Products.P3<>(t1, t2, t3); }
    }

    /** The grouped fields; apply(instance, factory) makes the record codec. */
    public static final class Products {
        private Products() {}

        public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            @SuppressWarnings("unchecked")
            public MapCodec<O> apply(Instance instance, Function3<T1, T2, T3, O> f) {
                return build(List.of(t1, t2, t3), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]));
            }
        }
        @FunctionalInterface public interface Function3<T1, T2, T3, R> { R apply(T1 t1, T2 t2, T3 t3); }
    }
}
