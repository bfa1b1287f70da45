// Stand-in for emojicon's com.rockerhieu.emojicon.emoji.Places (not served by any registry): the
// emojis of the "places and transport" page of the picker, in the array the app reads as Places.a.
package com.rockerhieu.emojicon.emoji;

/**
 * Holds a fixed table of 31 Emojicon entries in the public array a, each built from one string
 * literal and kept in source order.
 */
public class Places {
    public static final Emojicon[] a = {
            new Emojicon("\ud83c\udfe0"),
            new Emojicon("\ud83c\udfe1"),
            new Emojicon("\ud83c\udfe2"),
            new Emojicon("\ud83c\udfe5"),
            new Emojicon("\ud83c\udfe6"),
            new Emojicon("\ud83c\udfe8"),
            new Emojicon("\ud83c\udfea"),
            new Emojicon("\ud83c\udfeb"),
            new Emojicon("\u26ea"),
            new Emojicon("\ud83c\udff0"),
            new Emojicon("\ud83d\uddfd"),
            new Emojicon("\ud83d\uddfc"),
            new Emojicon("\u26f2"),
            new Emojicon("\u26fa"),
            new Emojicon("\ud83c\udf01"),
            new Emojicon("\ud83c\udf03"),
            new Emojicon("\ud83d\ude97"),
            new Emojicon("\ud83d\ude95"),
            new Emojicon("\ud83d\ude8c"),
            new Emojicon("\ud83d\ude91"),
            new Emojicon("\ud83d\ude92"),
            new Emojicon("\ud83d\ude93"),
            new Emojicon("\ud83d\udeb2"),
            new Emojicon("\ud83d\ude82"),
            new Emojicon("\u2708"),
            new Emojicon("\ud83d\ude80"),
            new Emojicon("\u26f5"),
            new Emojicon("\ud83d\udea4"),
            new Emojicon("\u2693"),
            new Emojicon("\u26fd"),
            new Emojicon("\ud83d\udea6")
    };
}
