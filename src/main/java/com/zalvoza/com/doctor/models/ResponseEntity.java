/*
 * A generic row type: every list reply is read into these objects, and each screen decides what a
 * column means. The same index means different things in different lists; for example, COLUMN3 is
 * the organisation name in the booking QR list but the "1" flag in the label list, so a column's
 * meaning has to be taken from the screen or model that reads it. Because the class is
 * Serializable, a whole row can be put into an Intent extra or a Bundle.
 */
package com.zalvoza.com.doctor.models;

import java.io.Serializable;

/**
 * One row of any list the server sends: a flat object keyed COLUMN1..COLUMN28. Gson fills the
 * fields by name, and WebServiceHelper.parseJson calls setCOLUMNn by reflection, so the names must
 * stay exactly as they are.
 */
public class ResponseEntity implements Serializable {

    /**
     * Every column is a String, numbers and flags included, and is null when the reply did not
     * carry that key.
     */
    private String COLUMN1;
    private String COLUMN2;
    private String COLUMN3;
    private String COLUMN4;
    private String COLUMN5;
    private String COLUMN6;
    private String COLUMN7;
    private String COLUMN8;
    private String COLUMN9;
    private String COLUMN10;
    private String COLUMN11;
    private String COLUMN12;
    private String COLUMN13;
    private String COLUMN14;
    private String COLUMN15;
    private String COLUMN16;
    private String COLUMN17;
    private String COLUMN18;
    private String COLUMN19;
    private String COLUMN20;
    private String COLUMN21;
    private String COLUMN22;
    private String COLUMN23;
    private String COLUMN24;
    private String COLUMN25;
    private String COLUMN26;
    private String COLUMN27;
    /**
     * COLUMN28 is the last one; a reply key beyond it has no field, and Gson skips keys it cannot
     * match.
     */
    private String COLUMN28;

    /**
     * Plain accessors with no conversion or default: a missing column comes back as null, not as
     * an empty string.
     */
    public String getCOLUMN1() {
        return COLUMN1;
    }

    /**
     * Each setter only stores the value; no trimming or checking happens here.
     */
    public void setCOLUMN1(String COLUMN1) {
        this.COLUMN1 = COLUMN1;
    }

    public String getCOLUMN2() {
        return COLUMN2;
    }

    public void setCOLUMN2(String COLUMN2) {
        this.COLUMN2 = COLUMN2;
    }

    public String getCOLUMN3() {
        return COLUMN3;
    }

    public void setCOLUMN3(String COLUMN3) {
        this.COLUMN3 = COLUMN3;
    }

    public String getCOLUMN4() {
        return COLUMN4;
    }

    public void setCOLUMN4(String COLUMN4) {
        this.COLUMN4 = COLUMN4;
    }

    public String getCOLUMN5() {
        return COLUMN5;
    }

    public void setCOLUMN5(String COLUMN5) {
        this.COLUMN5 = COLUMN5;
    }

    public String getCOLUMN6() {
        return COLUMN6;
    }

    public void setCOLUMN6(String COLUMN6) {
        this.COLUMN6 = COLUMN6;
    }

    public String getCOLUMN7() {
        return COLUMN7;
    }

    /**
     * Rows are mutable: a setter changes the object itself, so every list or adapter holding this
     * row sees the new value.
     */
    public void setCOLUMN7(String COLUMN7) {
        this.COLUMN7 = COLUMN7;
    }

    public String getCOLUMN8() {
        return COLUMN8;
    }

    public void setCOLUMN8(String COLUMN8) {
        this.COLUMN8 = COLUMN8;
    }

    public String getCOLUMN9() {
        return COLUMN9;
    }

    public void setCOLUMN9(String COLUMN9) {
        this.COLUMN9 = COLUMN9;
    }

    public String getCOLUMN10() {
        return COLUMN10;
    }

    public void setCOLUMN10(String COLUMN10) {
        this.COLUMN10 = COLUMN10;
    }

    public String getCOLUMN11() {
        return COLUMN11;
    }

    public void setCOLUMN11(String COLUMN11) {
        this.COLUMN11 = COLUMN11;
    }

    public String getCOLUMN12() {
        return COLUMN12;
    }

    public void setCOLUMN12(String COLUMN12) {
        this.COLUMN12 = COLUMN12;
    }

    public String getCOLUMN13() {
        return COLUMN13;
    }

    public void setCOLUMN13(String COLUMN13) {
        this.COLUMN13 = COLUMN13;
    }

    public String getCOLUMN14() {
        return COLUMN14;
    }

    public void setCOLUMN14(String COLUMN14) {
        this.COLUMN14 = COLUMN14;
    }

    public String getCOLUMN15() {
        return COLUMN15;
    }

    public void setCOLUMN15(String COLUMN15) {
        this.COLUMN15 = COLUMN15;
    }

    public String getCOLUMN16() {
        return COLUMN16;
    }

    public void setCOLUMN16(String COLUMN16) {
        this.COLUMN16 = COLUMN16;
    }

    public String getCOLUMN17() {
        return COLUMN17;
    }

    public void setCOLUMN17(String COLUMN17) {
        this.COLUMN17 = COLUMN17;
    }

    public String getCOLUMN18() {
        return COLUMN18;
    }

    public void setCOLUMN18(String COLUMN18) {
        this.COLUMN18 = COLUMN18;
    }

    public String getCOLUMN19() {
        return COLUMN19;
    }

    public void setCOLUMN19(String COLUMN19) {
        this.COLUMN19 = COLUMN19;
    }

    public String getCOLUMN20() {
        return COLUMN20;
    }

    public void setCOLUMN20(String COLUMN20) {
        this.COLUMN20 = COLUMN20;
    }

    public String getCOLUMN21() {
        return COLUMN21;
    }

    public void setCOLUMN21(String COLUMN21) {
        this.COLUMN21 = COLUMN21;
    }

    public String getCOLUMN22() {
        return COLUMN22;
    }

    public void setCOLUMN22(String COLUMN22) {
        this.COLUMN22 = COLUMN22;
    }

    public String getCOLUMN23() {
        return COLUMN23;
    }

    public void setCOLUMN23(String COLUMN23) {
        this.COLUMN23 = COLUMN23;
    }

    /**
     * When a row is put into an Intent or Bundle, every field travels with it, including columns
     * the receiving screen never reads.
     */
    public String getCOLUMN24() {
        return COLUMN24;
    }

    public void setCOLUMN24(String COLUMN24) {
        this.COLUMN24 = COLUMN24;
    }

    public String getCOLUMN25() {
        return COLUMN25;
    }

    public void setCOLUMN25(String COLUMN25) {
        this.COLUMN25 = COLUMN25;
    }

    public String getCOLUMN26() {
        return COLUMN26;
    }

    public void setCOLUMN26(String COLUMN26) {
        this.COLUMN26 = COLUMN26;
    }

    public String getCOLUMN27() {
        return COLUMN27;
    }

    public void setCOLUMN27(String COLUMN27) {
        this.COLUMN27 = COLUMN27;
    }

    public String getCOLUMN28() {
        return COLUMN28;
    }

    /**
     * This is the last setter; a reply with more than 28 columns needs a new field and accessor
     * pair here, named in the same pattern.
     */
    public void setCOLUMN28(String COLUMN28) {
        this.COLUMN28 = COLUMN28;
    }
}
