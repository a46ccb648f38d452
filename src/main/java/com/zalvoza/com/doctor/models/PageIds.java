/*
 * Fixed set of twelve page codes as enum constants, compared by identity and usable as switch
 * labels.
 */
package com.zalvoza.com.doctor.models;

import java.io.Serializable;

public enum PageIds implements Serializable {
    PPCL, PPAP, PBAV, PBAC, PVAV, PV2R, PV2S, PPOV, PV2C, PM2V, PV2CR, PC2O
}
