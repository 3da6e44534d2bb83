package com.nornerex.webapp.mvp.model;

/**
 * data: the domain sign of a scanned code (gj, xa, ak, wn, xy, ya, tc, qt).
 */
public class CheckQrCodeModel {
    private String data;

    public String getData() {
        return data;
    }
}
