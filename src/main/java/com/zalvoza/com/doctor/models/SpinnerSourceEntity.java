package com.zalvoza.com.doctor.models;

/**
 * One spinner row: text is shown, value (and value2, otherText) travel with it. A plain
 * ArrayAdapter shows toString(), so that returns text.
 */
public class SpinnerSourceEntity {

    private String text;
    private String value;
    private String value2;
    private String otherText;

    @Override
    public String toString() {
        return text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getOtherText() {
        return otherText;
    }

    public void setOtherText(String otherText) {
        this.otherText = otherText;
    }
}
