// Stand-in for Mojang's DataFixerUpper MapCodec: type only here (block codecs are declared, never run).
package com.mojang.serialization;

import java.util.function.Supplier;

public class MapCodec<A> {
    public MapCodec() {}

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>();
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>();
    }
}
