/*
 * Parcelable pair of a month count and an amount of money, passed between Android components
 * through a Parcel.
 */
package com.jalvilio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelTimeChargeInfo implements Parcelable {
	private int month;
	private int money;
	
	public ChannelTimeChargeInfo(int month, int money){
		this.month = month;
		this.money = money;
	}
	
	public int getMoney() {
		return money;
	}
	public int getMonth() {
		return month;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public void setMonth(int month) {
		this.month = month;
	}

	@Override
	public String toString() {
		return "ChannelTimeChargeInfo{" +
				"month=" + month +
				", money=" + money +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matters: the Parcel constructor reads month then money, so both sides must keep
		// the same sequence or the two values swap.
		dest.writeInt(this.month);
		dest.writeInt(this.money);
	}
	
	protected ChannelTimeChargeInfo(Parcel in) {
		this.month = in.readInt();
		this.money = in.readInt();
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances. newArray only
	 * allocates an empty array of the given size.
	 */
	public static final Creator<ChannelTimeChargeInfo> CREATOR = new Creator<ChannelTimeChargeInfo>() {
		@Override
		public ChannelTimeChargeInfo createFromParcel(Parcel source) {
			return new ChannelTimeChargeInfo(source);
		}

		@Override
		public ChannelTimeChargeInfo[] newArray(int size) {
			return new ChannelTimeChargeInfo[size];
		}
	};
}
