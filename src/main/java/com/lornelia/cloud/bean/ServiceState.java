/*
 * Holds five read-only values for one cloud PC: integer status, mode and time_slot_status, and
 * string cid and c_type. Nothing here interprets the integer codes.
 */
package com.lornelia.cloud.bean;

/**
 * State of one of the user's cloud PCs (user_service_status, decrypted).
 */
public class ServiceState {
    private int status;
    private int mode;
    private String cid;
    private String c_type;
    private int time_slot_status;

    public int getStatus() {
        return status;
    }

    public int getMode() {
        return mode;
    }

    public String getCid() {
        return cid;
    }

    public String getC_type() {
        return c_type;
    }

    public int getTime_slot_status() {
        return time_slot_status;
    }
}
