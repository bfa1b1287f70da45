// Stand-in for emojicon's com.rockerhieu.emojicon.emoji.Objects (not served by any registry): the
// emojis of the "everyday objects" page of the picker, in the array the app reads as Objects.a.
package com.rockerhieu.emojicon.emoji;

public class Objects {
    /**
     * A short selection only; the library's objects page holds many more emojis, so the picker
     * shows fewer here.
     */
    public static final Emojicon[] a = {
            new Emojicon("\ud83c\udf81"),
            new Emojicon("\ud83c\udf88"),
            new Emojicon("\ud83c\udf89"),
            new Emojicon("\ud83d\udcf1"),
            new Emojicon("\ud83d\udcbb"),
            new Emojicon("\u231a"),
            new Emojicon("\ud83d\udcf7"),
            new Emojicon("\ud83c\udfa5"),
            new Emojicon("\ud83d\udcde"),
            new Emojicon("\u23f0"),
            new Emojicon("\ud83d\udca1"),
            new Emojicon("\ud83d\udd11"),
            new Emojicon("\ud83d\udd12"),
            new Emojicon("\ud83d\udcda"),
            new Emojicon("\u270f"),
            new Emojicon("\ud83d\udccc"),
            new Emojicon("\u2702"),
            new Emojicon("\ud83d\udcb0"),
            new Emojicon("\ud83d\udcb3"),
            new Emojicon("\u2709"),
            new Emojicon("\ud83d\udce6"),
            new Emojicon("\ud83d\udd14"),
            new Emojicon("\ud83c\udfb5"),
            new Emojicon("\ud83c\udfb8"),
            new Emojicon("\u26bd"),
            new Emojicon("\ud83c\udfc0"),
            new Emojicon("\ud83c\udf55"),
            new Emojicon("\ud83c\udf54"),
            new Emojicon("\u2615"),
            new Emojicon("\ud83c\udf7a")
    };
}
