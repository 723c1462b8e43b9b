// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.codecs.RecordCodecBuilder): builds a codec
// of a record from its fields (a codec for each plus the getter that reads it from the record) and the
// function that makes the record from the decoded fields.
package com.mojang.serialization.codecs;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.google.gson.JsonObject;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public Function<O, F> getter() { return getter; }
    public MapCodec<F> codec() { return codec; }

    /** The codec of the record the builder function describes: {@code i -> i.group(fields...).apply(i, Record::new)}. */
    public static <O> MapCodec<O> mapCodec(Function<Instance, ? extends MapCodec<O>> builder) { return builder.apply(Instance.INSTANCE); }
    public static <O> Codec<O> create(Function<Instance, ? extends MapCodec<O>> builder) { return mapCodec(builder).codec(); }

    /** Decodes every field, then builds the record; encodes each field from the record's getters. */
    static <O> MapCodec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> factory) {
        return new MapCodec<>() {
            public DataResult<O> read(JsonObject object) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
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

        public <O, T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> t1) { return new Products.P1<>(t1); }
        public <O, T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) { return new Products.P2<>(t1, t2); }
        public <O, T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) { return new Products.P3<>(t1, t2, t3); }
        public <O, T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) { return new Products.P4<>(t1, t2, t3, t4); }
        public <O, T1, T2, T3, T4, T5> Products.P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) { return new Products.P5<>(t1, t2, t3, t4, t5); }
        public <O, T1, T2, T3, T4, T5, T6> Products.P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) { return new Products.P6<>(t1, t2, t3, t4, t5, t6); }
        public <O, T1, T2, T3, T4, T5, T6, T7> Products.P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) { return new Products.P7<>(t1, t2, t3, t4, t5, t6, t7); }
        public <O, T1, T2, T3, T4, T5, T6, T7, T8> Products.P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8) { return new Products.P8<>(t1, t2, t3, t4, t5, t6, t7, t8); }
    }

    /** The grouped fields; apply(instance, factory) makes the record codec. */
    public static final class Products {
        private Products() {}

        public record P1<O, T1>(RecordCodecBuilder<O, T1> t1) {
            @SuppressWarnings("unchecked")
            public MapCodec<O> apply(Instance instance, Function<T1, O> f) {
                return build(List.of(t1), v -> f.apply((T1) v[0]));
            }
        }
        public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            @SuppressWarnings("unchecked")
            public MapCodec<O> apply(Instance instance, BiFunction<T1, T2, O> f) {
                return build(List.of(t1, t2), v -> f.apply((T1) v[0], (T2) v[1]));
            }
        }
        public record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            @SuppressWarnings("unchecked")
            public MapCodec<O> apply(Instance instance, Function3<T1, T2, T3, O> f) {
                return build(List.of(t1, t2, t3), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]));
            }
        }
        public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            @SuppressWarnings("unchecked")
            public MapCodec<O> apply(Instance instance, Function4<T1, T2, T3, T4, O> f) {
                return build(List.of(t1, t2, t3, t4), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
            }
        }
        public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            @SuppressWarnings("unchecked")
            public MapCodec<O> apply(Instance instance, Function5<T1, T2, T3, T4, T5, O> f) {
                return build(List.of(t1, t2, t3, t4, t5), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
            }
        }
        public record P6<O, T1, T2, T3, T4, T5, T6>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            @SuppressWarnings("unchecked")
            public MapCodec<O> apply(Instance instance, Function6<T1, T2, T3, T4, T5, T6, O> f) {
                return build(List.of(t1, t2, t3, t4, t5, t6), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
            }
        }
        public record P7<O, T1, T2, T3, T4, T5, T6, T7>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) {
            @SuppressWarnings("unchecked")
            public MapCodec<O> apply(Instance instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> f) {
                return build(List.of(t1, t2, t3, t4, t5, t6, t7), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6]));
            }
        }
        public record P8<O, T1, T2, T3, T4, T5, T6, T7, T8>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8) {
            @SuppressWarnings("unchecked")
            public MapCodec<O> apply(Instance instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, O> f) {
                return build(List.of(t1, t2, t3, t4, t5, t6, t7, t8), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7]));
            }
        }
        @FunctionalInterface public interface Function3<T1, T2, T3, R> { R apply(T1 t1, T2 t2, T3 t3); }
        @FunctionalInterface public interface Function4<T1, T2, T3, T4, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4); }
        @FunctionalInterface public interface Function5<T1, T2, T3, T4, T5, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5); }
        @FunctionalInterface public interface Function6<T1, T2, T3, T4, T5, T6, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6); }
        @FunctionalInterface public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7); }
        @FunctionalInterface public interface Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8); }
    }
}
