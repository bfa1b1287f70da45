// Stand-in for emojicon's com.rockerhieu.emojicon.emoji.People (not served by any registry): the
// emojis of the "faces, hands and people" page of the picker, in the array the app reads as People.a.
package com.rockerhieu.emojicon.emoji;

/**
 * Holds a fixed table of 33 Emojicon entries in the public array a, each built from one string
 * literal and kept in source order.
 */
public class People {
    public static final Emojicon[] a = {
            new Emojicon("\ud83d\ude00"),
            new Emojicon("\ud83d\ude03"),
            new Emojicon("\ud83d\ude04"),
            new Emojicon("\ud83d\ude01"),
            new Emojicon("\ud83d\ude06"),
            new Emojicon("\ud83d\ude05"),
            new Emojicon("\ud83d\ude02"),
            new Emojicon("\ud83d\ude0a"),
            new Emojicon("\ud83d\ude07"),
            new Emojicon("\ud83d\ude09"),
            new Emojicon("\ud83d\ude0d"),
            new Emojicon("\ud83d\ude18"),
            new Emojicon("\ud83d\ude0b"),
            new Emojicon("\ud83d\ude0e"),
            new Emojicon("\ud83d\ude10"),
            new Emojicon("\ud83d\ude0f"),
            new Emojicon("\ud83d\ude12"),
            new Emojicon("\ud83d\ude1e"),
            new Emojicon("\ud83d\ude14"),
            new Emojicon("\ud83d\ude1f"),
            new Emojicon("\ud83d\ude15"),
            new Emojicon("\ud83d\ude22"),
            new Emojicon("\ud83d\ude2d"),
            new Emojicon("\ud83d\ude21"),
            new Emojicon("\ud83d\ude31"),
            new Emojicon("\ud83d\ude34"),
            new Emojicon("\ud83d\udc4d"),
            new Emojicon("\ud83d\udc4e"),
            new Emojicon("\ud83d\udc4c"),
            new Emojicon("\ud83d\udc4f"),
            new Emojicon("\ud83d\ude4f"),
            new Emojicon("\ud83d\udcaa"),
            new Emojicon("\ud83d\udc4b")
    };
}
