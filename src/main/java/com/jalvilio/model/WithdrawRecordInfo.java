/*
 * Holds one withdrawal record as plain fields with getters, setters and a toString that lists them
 * all. It implements Serializable so a record can be placed in an Intent or Bundle as a
 * Serializable extra. Because no serialVersionUID is declared, Java derives one from the class
 * structure, and changing the fields changes that id.
 */
package com.jalvilio.model;

import java.io.Serializable;

//提现记录信息
public class WithdrawRecordInfo implements Serializable {

	private String bill_no;
	private String status;
	/**
	 * fee is an int, so a fractional amount must already be expressed in a whole smaller unit by
	 * whoever sets it.
	 */
	private int fee;
	private String account_nickname;
	private int account_id;
	/**
	 * Both times are strings stored exactly as supplied, and nothing here parses them or checks
	 * their format.
	 */
	private String pay_time;
	private String create_time;
	private String info;
	private String real_name;



	public String getAccount_nickname() {
		return account_nickname;
	}
	public int getAccount_id() {
		return account_id;
	}
	public String getCreate_time() {
		return create_time;
	}
	public int getFee() {
		return fee;
	}
	public String getStatus() {
		return status;
	}
	public String getPay_time() {
		return pay_time;
	}
	public String getReal_name() {
		return real_name;
	}
	public String getInfo() {
		return info;
	}
	public String getBill_no() {
		return bill_no;
	}
	public void setAccount_nickname(String account_nickname) {
		this.account_nickname = account_nickname;
	}
	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setFee(int fee) {
		this.fee = fee;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setBill_no(String bill_no) {
		this.bill_no = bill_no;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	@Override
	public String toString() {
		return "WithdrawRecordInfo{" +
				"bill_no='" + bill_no + '\'' +
				", status='" + status + '\'' +
				", fee=" + fee +
				", account_nickname='" + account_nickname + '\'' +
				", account_id=" + account_id +
				", pay_time='" + pay_time + '\'' +
				", create_time='" + create_time + '\'' +
				", info='" + info + '\'' +
				", real_name='" + real_name + '\'' +
				'}';
	}
}
