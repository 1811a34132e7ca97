/*
 * Holds one discussion message of a lecture and can be passed between Android components as a
 * Parcelable, with a nested RoomMessageBean holding a room message's fields. writeToParcel
 * flattens the fields into a Parcel, and the protected constructor, reached through CREATOR, reads
 * them back in the same order. A Parcel stores values without names, so that order is the only
 * link between the two sides.
 */
package com.jalvilio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TalkingDiscussInfo implements Parcelable {

    private String add_time;
    private String content;
    private int id;
    private String sender_nickname;
    private int lecture_id;
    private String status;
    private int sender_id;
    private String sender_headimg;
    // not written to or read from the parcel
    private RoomMessageBean room_message;
    private String type;
    private String is4teacher;
    private int discuss_id;

    /**
     * Reads values in exactly the order writeToParcel wrote them, content first, then id, and so
     * on. add_time is declared first but written eighth, so it must be read eighth; reading it
     * first would take content's string and shift every later value.
     */
    protected TalkingDiscussInfo(Parcel in) {
        content = in.readString();
        id = in.readInt();
        sender_nickname = in.readString();
        lecture_id = in.readInt();
        status = in.readString();
        sender_id = in.readInt();
        sender_headimg = in.readString();
        add_time = in.readString();
        type = in.readString();
        is4teacher = in.readString();
        // room_message is not restored, so an instance made from a parcel has a null room_message.
        discuss_id = in.readInt();
    }

    /**
     * Android's Parcelable contract requires a public static final field named CREATOR; without
     * it, unparceling this class throws at runtime.
     */
    public static final Creator<TalkingDiscussInfo> CREATOR = new Creator<TalkingDiscussInfo>() {
        @Override
        public TalkingDiscussInfo createFromParcel(Parcel in) {
            return new TalkingDiscussInfo(in);
        }

        @Override
        public TalkingDiscussInfo[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new TalkingDiscussInfo[size];
        }
    };

    public String getAdd_time() {
        return add_time;
    }

    public String getContent() {
        return content;
    }

    public int getDiscuss_id() {
        return discuss_id;
    }

    public int getId() {
        return id;
    }

    public String getIs4teacher() {
        return is4teacher;
    }

    public int getLecture_id() {
        return lecture_id;
    }

    public RoomMessageBean getRoom_message() {
        return room_message;
    }

    public String getSender_headimg() {
        return sender_headimg;
    }

    public int getSender_id() {
        return sender_id;
    }

    public String getSender_nickname() {
        return sender_nickname;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDiscuss_id(int discuss_id) {
        this.discuss_id = discuss_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs4teacher(String is4teacher) {
        this.is4teacher = is4teacher;
    }

    public void setLecture_id(int lecture_id) {
        this.lecture_id = lecture_id;
    }

    public void setRoom_message(RoomMessageBean room_message) {
        this.room_message = room_message;
    }

    public void setSender_headimg(String sender_headimg) {
        this.sender_headimg = sender_headimg;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public void setSender_nickname(String sender_nickname) {
        this.sender_nickname = sender_nickname;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, which matches the content since only
        // strings and ints are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString gives it back as null, so unset text
        // fields survive a round trip.
        dest.writeString(content);
        dest.writeInt(id);
        dest.writeString(sender_nickname);
        dest.writeInt(lecture_id);
        dest.writeString(status);
        dest.writeInt(sender_id);
        dest.writeString(sender_headimg);
        dest.writeString(add_time);
        dest.writeString(type);
        dest.writeString(is4teacher);
        // Adding a field means appending a write here and a matching read at the same position in
        // the constructor; writing an int where a string is read corrupts every value after it.
        dest.writeInt(discuss_id);
    }

    /**
     * Static nested and not Parcelable, so it holds its data only in memory; it can be created and
     * filled without an outer instance and then attached with setRoom_message.
     */
    public static class RoomMessageBean {
        private String add_time;
        private String content;
        private int lecture_id;
        private int message_id;
        private String message_type;
        /**
         * ppt_id is a String while message_id is an int, so the two kinds of id cannot be used in
         * place of each other.
         */
        private String ppt_id;
        private String ppt_url;
        private String reply;
        private String sender_headimg;
        private int sender_id;
        private String sender_nickname;
        private String sender_title;

        public String getAdd_time() {
            return add_time;
        }

        public String getContent() {
            return content;
        }

        public int getLecture_id() {
            return lecture_id;
        }

        public int getMessage_id() {
            return message_id;
        }

        public String getMessage_type() {
            return message_type;
        }

        public String getPpt_id() {
            return ppt_id;
        }

        public String getPpt_url() {
            return ppt_url;
        }

        public String getReply() {
            return reply;
        }

        public String getSender_headimg() {
            return sender_headimg;
        }

        public int getSender_id() {
            return sender_id;
        }

        public String getSender_nickname() {
            return sender_nickname;
        }

        public String getSender_title() {
            return sender_title;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setLecture_id(int lecture_id) {
            this.lecture_id = lecture_id;
        }

        public void setMessage_id(int message_id) {
            this.message_id = message_id;
        }

        public void setMessage_type(String message_type) {
            this.message_type = message_type;
        }

        public void setPpt_id(String ppt_id) {
            this.ppt_id = ppt_id;
        }

        public void setPpt_url(String ppt_url) {
            this.ppt_url = ppt_url;
        }

        public void setReply(String reply) {
            this.reply = reply;
        }

        public void setSender_headimg(String sender_headimg) {
            this.sender_headimg = sender_headimg;
        }

        public void setSender_id(int sender_id) {
            this.sender_id = sender_id;
        }

        public void setSender_nickname(String sender_nickname) {
            this.sender_nickname = sender_nickname;
        }

        public void setSender_title(String sender_title) {
            this.sender_title = sender_title;
        }
    }
}
