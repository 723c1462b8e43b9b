// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization.DataResult): a decoded/encoded value or an
// error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    /**
     * Errors carry no partial result here, unlike DataFixerUpper, whose errors can hold one.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public boolean isSuccess() { return message == null; }
    public boolean isError() { return message != null; }
    public Optional<R> result() { return isSuccess() ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<Error<R>> error() { return isError() ? Optional.of(new Error<>(message)) : Optional.empty(); }
    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }
    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) throw exception.apply(message.get());
        return value;
    }
    /**
     * On error this reports and returns empty; DataFixerUpper returns the partial result when the
     * error holds one.
     */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) onError.accept(message.get());
        return result();
    }
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return isSuccess() ? success(f.apply(value)) : (DataResult<T>) this; }
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) { return isSuccess() ? f.apply(value) : (DataResult<T>) this; }
    public DataResult<R> mapError(Function<String, String> f) { return isSuccess() ? this : error(() -> f.apply(message.get())); }
    @Override public String toString() { return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']"; }

    public record Error<R>(Supplier<String> messageSupplier) {
        public String message() { return messageSupplier.get(); }
    }
}
