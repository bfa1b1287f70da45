// Stand-in for the hidden Android platform interface com.android.internal.util.Predicate, which
// Fresco 1.0.0 uses and which android-all 15 (and devices of API 28+) no longer have.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
