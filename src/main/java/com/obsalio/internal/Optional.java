package com.obsalio.internal;

/**
 * A value that may be absent (also distinct from a present null).
 */
public final class Optional<T> {
    private final boolean present;
    private final T value;

    private Optional(boolean present, T value) {
        this.present = present;
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(true, value);
    }

    public static <T> Optional<T> absent() {
        return new Optional<>(false, null);
    }

    public boolean isPresent() {
        return present;
    }

    public T get() {
        return value;
    }
}
