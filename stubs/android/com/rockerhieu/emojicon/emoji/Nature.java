// Stand-in for emojicon's com.rockerhieu.emojicon.emoji.Nature (not served by any registry): the
// emojis of the "animals, plants and weather" page of the picker, in the array the app reads as Nature.a.
package com.rockerhieu.emojicon.emoji;

public class Nature {
    /**
     * A short selection only; the library's nature page holds many more emojis, so the picker
     * shows fewer here.
     */
    public static final Emojicon[] a = {
            new Emojicon("\ud83d\udc36"),
            new Emojicon("\ud83d\udc31"),
            new Emojicon("\ud83d\udc2d"),
            new Emojicon("\ud83d\udc30"),
            new Emojicon("\ud83e\udd8a"),
            new Emojicon("\ud83d\udc3b"),
            new Emojicon("\ud83d\udc3c"),
            new Emojicon("\ud83d\udc28"),
            new Emojicon("\ud83d\udc2f"),
            new Emojicon("\ud83e\udd81"),
            new Emojicon("\ud83d\udc2e"),
            new Emojicon("\ud83d\udc37"),
            new Emojicon("\ud83d\udc38"),
            new Emojicon("\ud83d\udc35"),
            new Emojicon("\ud83d\udc14"),
            new Emojicon("\ud83d\udc27"),
            new Emojicon("\ud83d\udc26"),
            new Emojicon("\ud83d\udc1d"),
            new Emojicon("\ud83d\udc1e"),
            new Emojicon("\ud83c\udf38"),
            new Emojicon("\ud83c\udf39"),
            new Emojicon("\ud83c\udf3b"),
            new Emojicon("\ud83c\udf32"),
            new Emojicon("\ud83c\udf34"),
            new Emojicon("\ud83c\udf40"),
            new Emojicon("\ud83c\udf41"),
            new Emojicon("\ud83c\udf1e"),
            new Emojicon("\ud83c\udf19"),
            new Emojicon("\u2b50"),
            new Emojicon("\ud83c\udf08"),
            new Emojicon("\u2614"),
            new Emojicon("\u2744")
    };
}
