// Stand-in for DataFixerUpper's App: the type-constructor marker RecordCodecBuilder builds on.
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
