/*
 * Holds one entry of a profits record: the account it concerns, when it was created, an integer
 * change and balance, plus scene, description and comment texts. It is a Serializable holder whose
 * only logic is a toString for logs.
 */
package com.jalvilio.model;

import java.io.Serializable;

public class ProfitsRecordInfo implements Serializable {
    private String comment;
    /**
     * The creation time is kept as text and never parsed here.
     */
    private String create_time;
    private String account_nickname;
    /**
     * change and balance are independent ints; no method here checks one against the other or
     * derives it, so they agree only if the caller sets them that way.
     */
    private int change;
    private int account_id;
    private int balance;
    private String scene;
    private String description;

    public int getAccount_id() {
        return account_id;
    }

    public String getAccount_nickname() {
        return account_nickname;
    }

    public int getBalance() {
        return balance;
    }

    public int getChange() {
        return change;
    }

    public String getComment() {
        return comment;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDescription() {
        return description;
    }

    public String getScene() {
        return scene;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public void setAccount_nickname(String account_nickname) {
        this.account_nickname = account_nickname;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setChange(int change) {
        this.change = change;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Prints fields in a different order from their declaration, with account_id and balance
     * before scene and change, so read log lines by label rather than by position.
     */
    @Override public String toString() {
        return "ProfitsRecordInfo{"
            + "comment='"
            + comment
            + '\''
            + ", create_time='"
            + create_time
            + '\''
            + ", account_nickname='"
            + account_nickname
            + '\''
            + ", account_id="
            + account_id
            + ", balance="
            + balance
            + ", scene='"
            + scene
            + '\''
            + ", change="
            + change
            + ", description='"
            + description
            + '\''
            + '}';
    }
}
