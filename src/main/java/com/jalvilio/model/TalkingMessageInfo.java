/*
 * Holds one message of a talk session, combining values received from the server with client-only
 * state: a local file, a replied-to message id and a send status. It implements Parcelable so
 * instances can travel in Intent extras. writeToParcel flattens every field, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same sequence. The
 * fourteen-argument constructor is the one the push service uses to build messages from socket
 * data, and it forces the client-only fields back to their defaults. Getters and setters expose
 * each field without any checks.
 */
package com.jalvilio.model;

import android.os.Parcel;
import android.os.Parcelable;

//交流的消息列表
public class TalkingMessageInfo implements Parcelable{
	private int sender_id;

	/**
	 * Every construction in RongYunPushService passes an empty string here, so a non-empty
	 * server_id has to come from setServer_id or from a parcel.
	 */
	private String server_id;
	private String ppt_url;
	private String sender_nickname;
	private String sender_headimg;
	private String content;
	private int ppt_id;
	private String sender_title;

	private int length;//语音消息的长度
	private String reply;//回复消息
	private String add_time;
	private String message_type;//text\audio\picture（文本、语音、图片）\set_option等（设置的文字信息）
	private int message_id;//讲座中某一条数据消息的唯一ID

	private int remark;//客户端备注
	private String localFilePath="";//文件在本地存储位置，服务器上没有相应值
	private String localFileName="";//文件在本地的文件名，服务器上没有相应值
	private int localFileTime=-1;//录音文件时长，服务器上没有相应值
	private int replyMsgId=-1;//被回复的message_id值，服务器上没有相应值
	/**
	 * 发送状态，默认为0
	 * */
	private int sendStatus = 0;

	/**
	 * Leaves strings null and numbers 0, except the client-only fields, which keep their
	 * initializers: empty path and name, file time -1, replyMsgId -1 and sendStatus 0.
	 */
	public TalkingMessageInfo(){}

	/**
	 * The last five assignments reset the client-only fields, so a message built here carries no
	 * local file and no replied-to id until a setter supplies them. RongYunPushService passes -1
	 * for numbers that are missing from its payload.
	 */
	public TalkingMessageInfo(int sender_id, String server_id, String ppt_url,
							  String sender_nickname, String sender_headimg, String content,
							  int ppt_id, String sender_title, int length, String reply,
							  String add_time, String message_type, int message_id,
							  int remark){
		this.sender_id = sender_id;
		this.server_id = server_id;
		this.ppt_url = ppt_url;
		this.sender_nickname = sender_nickname;
		this.sender_headimg = sender_headimg;
		this.content = content;
		this.ppt_id = ppt_id;
		this.sender_title = sender_title;
		this.length = length;
		this.reply = reply;
		this.add_time = add_time;
		this.message_type = message_type;
		this.message_id = message_id;
		this.remark = remark;

		this.localFilePath = "";
		this.localFileName = "";
		this.localFileTime = -1;
		this.replyMsgId = -1;
		this.sendStatus = 0;
	}

	/**
	 * Android looks up this public static field named CREATOR to rebuild instances from a Parcel,
	 * and reading the object back out of an Intent fails without it.
	 */
	public static final Parcelable.Creator<TalkingMessageInfo> CREATOR = new Creator<TalkingMessageInfo>(){
		@Override
		public TalkingMessageInfo createFromParcel(Parcel source) {
			return new TalkingMessageInfo(source);
		}
		@Override
		public TalkingMessageInfo[] newArray(int size) {
			return new TalkingMessageInfo[size];
		}
	};

	/**
	 * A Parcel stores no field names, so reads must follow writeToParcel exactly, with the same
	 * kind of call for each field. Adding, removing or reordering a field in one method but not
	 * the other shifts every later read and yields wrong values.
	 */
	protected TalkingMessageInfo(Parcel source){
		sender_id = source.readInt();
		server_id = source.readString();
		ppt_url = source.readString();
		sender_nickname = source.readString();
		sender_headimg = source.readString();
		content = source.readString();
		ppt_id = source.readInt();
		sender_title = source.readString();
		length = source.readInt();
		reply = source.readString();
		add_time = source.readString();
		message_type = source.readString();
		message_id = source.readInt();
		remark = source.readInt();

		// Read last because writeToParcel writes them last, so a local path, a replied-to id and a
		// send status survive passing through an Intent.
		localFilePath = source.readString();
		localFileName = source.readString();
		localFileTime = source.readInt();
		replyMsgId = source.readInt();
		sendStatus = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getServer_id() {
		return server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getSender_nickname() {
		return sender_nickname;
	}

	public void setSender_nickname(String sender_nickname) {
		this.sender_nickname = sender_nickname;
	}

	public String getSender_title() {
		return sender_title;
	}

	public void setSender_title(String sender_title) {
		this.sender_title = sender_title;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getSender_headimg() {
		return sender_headimg;
	}

	public void setSender_headimg(String sender_headimg) {
		this.sender_headimg = sender_headimg;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public int getSender_id() {
		return sender_id;
	}

	public void setSender_id(int sender_id) {
		this.sender_id = sender_id;
	}

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public int getPpt_id() {
		return ppt_id;
	}

	public void setPpt_id(int ppt_id) {
		this.ppt_id = ppt_id;
	}

	public String getPpt_url(){
		return ppt_url;
	}

	public void setPpt_url(String ppt_url){
		this.ppt_url = ppt_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public int getLocalFileTime() {
		return localFileTime;
	}

	public void setLocalFileTime(int localFileTime) {
		this.localFileTime = localFileTime;
	}

	public int getReplyMsgId() {
		return replyMsgId;
	}

	public void setReplyMsgId(int replyMsgId) {
		this.replyMsgId = replyMsgId;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getRemark() {
		return remark;
	}

	public void setRemark(int remark) {
		this.remark = remark;
	}

	/**
	 * Includes the client-only fields as well as the server fields, so a logged message shows its
	 * full state.
	 */
	@Override
	public String toString() {
		return "TalkingMessageInfo{" +
				"sender_id=" + sender_id +
				", server_id='" + server_id + '\'' +
				", ppt_url='" + ppt_url + '\'' +
				", sender_nickname='" + sender_nickname + '\'' +
				", sender_headimg='" + sender_headimg + '\'' +
				", content='" + content + '\'' +
				", ppt_id=" + ppt_id +
				", sender_title='" + sender_title + '\'' +
				", length=" + length +
				", reply='" + reply + '\'' +
				", add_time='" + add_time + '\'' +
				", message_type='" + message_type + '\'' +
				", message_id=" + message_id +
				", remark=" + remark +
				", localFilePath='" + localFilePath + '\'' +
				", localFileName='" + localFileName + '\'' +
				", localFileTime=" + localFileTime +
				", replyMsgId=" + replyMsgId +
				", sendStatus=" + sendStatus +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sender_id);
		dest.writeString(server_id);
		dest.writeString(ppt_url);
		dest.writeString(sender_nickname);
		dest.writeString(sender_headimg);
		dest.writeString(content);
		dest.writeInt(ppt_id);
		dest.writeString(sender_title);
		dest.writeInt(length);
		dest.writeString(reply);
		dest.writeString(add_time);
		dest.writeString(message_type);
		dest.writeInt(message_id);
		dest.writeInt(remark);

		// Client-only values go at the end. Any new field must take the same position here and in
		// the Parcel constructor.
		dest.writeString(localFilePath);
		dest.writeString(localFileName);
		dest.writeInt(localFileTime);
		dest.writeInt(replyMsgId);
		dest.writeInt(sendStatus);
	}
}
