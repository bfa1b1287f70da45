/*
 * Holds one labelled statistic entry made of label, title, value text and an int icon reference.
 * Only the value can change after construction.
 */
package com.pelteza.models;

public class UserSettingsStatsItem {

    private String title;
    private String value;
    private String label;
    private int icon;

    public UserSettingsStatsItem() {}

    /**
     * The label argument comes before the title, which differs from the field order.
     */
    public UserSettingsStatsItem(String label, String title, String value, int icon) {
        this.title = title;
        this.value = value;
        this.label = label;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
