/*
 * Describes the earnings of one lecture: its name, integer totals, a need_money value kept as
 * text, and a list of LectureReward entries, each naming the account that gave an amount. Both
 * classes implement Serializable, and the outer toString embeds the list's own string form, so a
 * log line shows each reward nested inside.
 */
package com.jalvilio.model;

import java.io.Serializable;
import java.util.List;

public class LectureProfitsItem implements Serializable {
    private String lec_name;
    private int sum;
    /**
     * A String here, unlike the boolean field of the same name in HomeLectureInfo, so the value is
     * stored as given with no parsing.
     */
    private String need_money;
    private int pay_lecture;
    private int reward;
    /**
     * Null until setLec_reward_list is called; the getter returns the same list object, so callers
     * that modify it modify this item.
     */
    private List<LectureReward> lec_reward_list;

    public String getLec_name() {
        return lec_name;
    }

    public List<LectureReward> getLec_reward_list() {
        return lec_reward_list;
    }

    public String getNeed_money() {
        return need_money;
    }

    public int getPay_lecture() {
        return pay_lecture;
    }

    public int getReward() {
        return reward;
    }

    public int getSum() {
        return sum;
    }

    public void setLec_name(String lec_name) {
        this.lec_name = lec_name;
    }

    public void setLec_reward_list(List<LectureReward> lec_reward_list) {
        this.lec_reward_list = lec_reward_list;
    }

    public void setNeed_money(String need_money) {
        this.need_money = need_money;
    }

    public void setPay_lecture(int pay_lecture) {
        this.pay_lecture = pay_lecture;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    @Override public String toString() {
        return "LectureProfitsItem{"
            + "lec_name='"
            + lec_name
            + '\''
            + ", sum="
            + sum
            + ", need_money='"
            + need_money
            + '\''
            + ", pay_lecture="
            + pay_lecture
            + ", reward="
            + reward
            + ", lec_reward_list="
            + lec_reward_list
            + '}';
    }

    /**
     * Must stay Serializable: serializing a LectureProfitsItem also writes every element of
     * lec_reward_list, and a non-serializable element would make that throw
     * NotSerializableException.
     */
    public static class LectureReward implements Serializable {
        /**
         * An int, so the amount carries no fractional part.
         */
        private int money;
        private int account_id;
        private String imgurl;
        private String name;

        public int getAccount_id() {
            return account_id;
        }

        public String getImgurl() {
            return imgurl;
        }

        public int getMoney() {
            return money;
        }

        public String getName() {
            return name;
        }

        public void setAccount_id(int account_id) {
            this.account_id = account_id;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override public String toString() {
            return "LectureReward{"
                + "money="
                + money
                + ", account_id="
                + account_id
                + ", imgurl='"
                + imgurl
                + '\''
                + ", name='"
                + name
                + '\''
                + '}';
        }
    }
}
