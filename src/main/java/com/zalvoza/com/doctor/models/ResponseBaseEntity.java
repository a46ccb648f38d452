/*
 * Abstract base holding one flag, true unless set otherwise.
 */
package com.zalvoza.com.doctor.models;

public abstract class ResponseBaseEntity {
    private boolean isLoadDateFromServer = true;

    public boolean isLoadDataFromServer() {
        return isLoadDateFromServer;
    }

    public void setIsLoadDateFromServer(boolean isLoadDateFromServer) {
        this.isLoadDateFromServer = isLoadDateFromServer;
    }

    /**
     * Redeclaring toString as abstract means a concrete subclass fails to compile without its own
     * override.
     */
    @Override
    public abstract String toString();
}
