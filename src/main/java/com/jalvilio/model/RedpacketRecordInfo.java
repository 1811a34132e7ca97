/*
 * Holds one red-packet record as four text fields, with accessors and a toString for logs.
 */
package com.jalvilio.model;

import java.io.Serializable;

public class RedpacketRecordInfo implements Serializable {
    private String fee;
    private String create_time;
    /**
     * Since every field is a String, id here is text too, while RedPacketListInfo and
     * ShareRankInfo use an int id, so ids cannot be compared across these classes without
     * conversion.
     */
    private String from;
    private String id;

    public String getCreate_time() {
        return create_time;
    }

    public String getFee() {
        return fee;
    }

    public String getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override public String toString() {
        return "RedpacketRecordInfo{"
            + "fee='"
            + fee
            + '\''
            + ", create_time='"
            + create_time
            + '\''
            + ", from='"
            + from
            + '\''
            + ", id='"
            + id
            + '\''
            + '}';
    }
}
