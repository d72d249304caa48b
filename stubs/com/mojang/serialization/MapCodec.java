// Stand-in for DataFixerUpper's MapCodec; not the library's code.
package com.mojang.serialization;

/** A codec that always yields the one value it was made with. */
public final class MapCodec<A> {
    private final A value;

    private MapCodec(A value) {
        this.value = value;
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(value);
    }
}
