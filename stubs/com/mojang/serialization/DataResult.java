// Stand-in for DataFixerUpper's DataResult: a decode/encode outcome holding a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * The message supplier is called at once in this stub, while DataFixerUpper keeps the supplier
     * and calls it only when the message is read.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, new Error<>(message.get(), Optional.empty()));
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(null, new Error<>(message.get(), Optional.ofNullable(partial)));
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return Optional.ofNullable(error);
    }

    public boolean isError() { return error != null; }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.message());
        return value;
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) throw exception.apply(error.message());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (error == null) return success(f.apply(value));
        return new DataResult<>(null, new Error<>(error.message(), error.partialResult().map(f)));
    }

    /**
     * On error this stub drops any partial result, unlike DataFixerUpper, which applies f to the
     * partial value and keeps both error messages.
     */
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (error == null) return f.apply(value);
        return new DataResult<>(null, new Error<>(error.message(), Optional.empty()));
    }

    public DataResult<R> mapError(Function<String, String> f) {
        return error == null ? this : new DataResult<>(null, new Error<>(f.apply(error.message()), error.partialResult()));
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message() + "']";
    }

    public static final class Error<R> {
        private final String message;
        private final Optional<R> partial;

        Error(String message, Optional<R> partial) {
            this.message = message;
            this.partial = partial;
        }

        public String message() { return message; }

        public Optional<R> partialResult() { return partial; }

        @Override
        public String toString() { return "Error[" + message + "]"; }
    }
}
