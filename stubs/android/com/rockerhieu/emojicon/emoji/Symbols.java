// Stand-in for emojicon's com.rockerhieu.emojicon.emoji.Symbols (not served by any registry): the
// emojis of the "symbols" page of the picker, in the array the app reads as Symbols.a.
package com.rockerhieu.emojicon.emoji;

/**
 * Holds a fixed table of 31 Emojicon entries in the public array a, each built from one string
 * literal and kept in source order.
 */
public class Symbols {
    public static final Emojicon[] a = {
            new Emojicon("\u2764"),
            new Emojicon("\ud83d\udc9b"),
            new Emojicon("\ud83d\udc9a"),
            new Emojicon("\ud83d\udc99"),
            new Emojicon("\ud83d\udc9c"),
            new Emojicon("\ud83d\udc94"),
            new Emojicon("\u2763"),
            new Emojicon("\ud83d\udc95"),
            new Emojicon("\u2714"),
            new Emojicon("\u274c"),
            new Emojicon("\u2753"),
            new Emojicon("\u2757"),
            new Emojicon("\u267b"),
            new Emojicon("\u2728"),
            new Emojicon("\u26a0"),
            new Emojicon("\u26d4"),
            new Emojicon("\u2705"),
            new Emojicon("\ud83c\udd97"),
            new Emojicon("\ud83c\udd95"),
            new Emojicon("\ud83c\udd92"),
            new Emojicon("\ud83d\udd34"),
            new Emojicon("\ud83d\udd35"),
            new Emojicon("\u2b06"),
            new Emojicon("\u2b07"),
            new Emojicon("\u2b05"),
            new Emojicon("\u27a1"),
            new Emojicon("\ud83d\udd01"),
            new Emojicon("\u2795"),
            new Emojicon("\u2796"),
            new Emojicon("\u2797"),
            new Emojicon("\ud83d\udcaf")
    };
}
