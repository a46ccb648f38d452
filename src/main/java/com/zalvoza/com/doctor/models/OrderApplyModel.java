/*
 * Response holding four separate lists of ResponseEntity, each null until its setter runs, plus
 * the inherited server-load flag.
 */
package com.zalvoza.com.doctor.models;

import java.util.ArrayList;

public class OrderApplyModel extends ResponseBaseEntity {
    protected ArrayList<ResponseEntity> ordHisLst;
    protected ArrayList<ResponseEntity> waitLst;
    protected ArrayList<ResponseEntity> assOrgLst;
    protected ArrayList<ResponseEntity> ordApplyLst;

    /**
     * Prints the lists in a different order from their declaration; a null list prints as null.
     */
    @Override
    public String toString() {
        return "OrderApplyModel{" +
                "assOrgLst=" + assOrgLst +
                ", ordApplyLst=" + ordApplyLst +
                ", waitLst=" + waitLst +
                ", ordHisLst=" + ordHisLst +
                '}';
    }

    /**
     * Each getter returns the stored list itself and each setter keeps the caller's list, so both
     * sides share one ArrayList. Copy it before changing it if the model must stay as it was.
     */
    public ArrayList<ResponseEntity> getOrdHisLst() {
        return ordHisLst;
    }

    public void setOrdHisLst(ArrayList<ResponseEntity> ordHisLst) {
        this.ordHisLst = ordHisLst;
    }

    public ArrayList<ResponseEntity> getWaitLst() {
        return waitLst;
    }

    public void setWaitLst(ArrayList<ResponseEntity> waitLst) {
        this.waitLst = waitLst;
    }

    public ArrayList<ResponseEntity> getAssOrgLst() {
        return assOrgLst;
    }

    public void setAssOrgLst(ArrayList<ResponseEntity> assOrgLst) {
        this.assOrgLst = assOrgLst;
    }

    public ArrayList<ResponseEntity> getOrdApplyLst() {
        return ordApplyLst;
    }

    public void setOrdApplyLst(ArrayList<ResponseEntity> ordApplyLst) {
        this.ordApplyLst = ordApplyLst;
    }

}
