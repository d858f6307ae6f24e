/*
 * Maps the IDC node fixed at construction to a storage server base address, and appends a
 * caller-given URI to that base to form request URLs.
 */
package com.syvitia.sdk;

import com.syvitia.sdk.IGGSDKConstant.IGGIDC;

/**
 * Storage server URLs per IDC.
 */
public class IGGStorage {

    private IGGIDC idc;

    public IGGStorage(IGGIDC idc) {
        this.idc = idc;
    }

    public IGGIDC getNode() {
        return this.idc;
    }

    /**
     * Base and URI are joined with no separator added. A node without a case leaves the base
     * empty, so only the URI comes back. A null node throws NullPointerException at the switch.
     */
    public String getAPIURL(String URI) {
        String serverURL = "";
        switch (this.idc) {
            case SND:
                serverURL = "http://snd-storage.example/";
                break;
            case TW:
                serverURL = "http://tw-storage.example/";
                break;
            case SG:
                serverURL = "http://sg-storage.example/";
                break;
            case EU:
                serverURL = "http://nl-storage.example/";
                break;
            default:
                break;
        }
        return serverURL + URI;
    }
}
