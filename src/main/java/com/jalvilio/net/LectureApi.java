/*
 * Static wrappers for lecture, live-room, channel, discussion, PPT and red-packet endpoints. Each
 * one builds a fresh string-to-string parameter map from its arguments and takes request headers
 * from UserSession for the context. It passes both, with the caller's URL and callback, to
 * HttpRequester, or to AudioUploader for audio. Numbers and many Strings are turned into text with
 * "" +, so a null String handled that way is sent as the text null, while a String put directly
 * stays null in the map. createChannel and updateLecture switch from a plain POST to a file upload
 * when a cover image path is given.
 */
package com.jalvilio.net;

import android.content.Context;
import android.text.TextUtils;

import com.jalvilio.net.HttpRequester.FileType;
import com.jalvilio.net.HttpRequester.HttpCallback;
import com.jalvilio.net.HttpRequester.HttpMethod;
import com.jalvilio.net.upload.AudioUploader;

import java.util.HashMap;
import java.util.Map;

public class LectureApi {
    
    // 获取PPT信息
    public static void getPptInfo(Context context, String url, int lectureId, int ppt_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", "" + lectureId);
        params.put("ppt_id", "" + ppt_id);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 获取讨论列表，timestamp 不为空时一并传入
    public static void listDiscussions(Context context, String url, int lectureId, int desired_count, String timestamp, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", "" + lectureId);
        params.put("desired_count", "" + desired_count);
        // timestamp is optional: when null the key is left out of the map entirely rather than
        // sent as the text null; an empty string is still sent.
        if (timestamp != null)
            params.put("timestamp", "" + timestamp);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 获取直播消息列表，start_date 不为空时一并传入，reverse 为 1 时反向
    public static void listLectureMessages(Context context, String url, int lectureId, int desired_count, String start_date,
            boolean is_reverse, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", "" + lectureId);
        params.put("desired_count", "" + desired_count);
        // start_date follows the same rule as timestamp in listDiscussions: omitted only when
        // null.
        if (start_date != null)
            params.put("start_date", "" + start_date);
        // The boolean is encoded as "1" or "0", the same form used for permanent and subscribe
        // below.
        params.put("reverse", is_reverse ? "1" : "0");
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    /**
     * Wire values for the channel_type parameter of createChannel.
     */
    public enum ChannelType {
        OPEN_CHANNEL("open_channel"), PASSWORD_CHANNEL("password_channel"), PAY_CHANNEL("pay_channel");
        
        private String value;
        
        private ChannelType(String value) {
            this.value = value;
        }
        
        public String getValue() {
            return value;
        }
    }
    
    // 创建或更新频道，有封面图时以文件上传方式提交
    public static void createChannel(Context context, String url, int liveroom_id, int channel_id, String name,
            String description, ChannelType channel_type, int money, String password, String channel_prices, boolean permanent,
            String coverImagePath, String coverImageName, HttpCallback callback) {
        // Every field is always put, including password and channel_prices whatever the channel
        // type. A null name, description, password or channel_prices becomes the text null through
        // "" + concatenation.
        Map<String, String> params = new HashMap<String, String>();
        params.put("liveroom_id", "" + liveroom_id);
        params.put("channel_id", "" + channel_id);
        params.put("name", "" + name);
        params.put("description", "" + description);
        // A null channel_type throws NullPointerException here, before any request is made.
        params.put("channel_type", "" + channel_type.getValue());
        params.put("money", "" + money);
        params.put("password", "" + password);
        params.put("channel_prices", "" + channel_prices);
        params.put("permanent", permanent ? "1" : "0");
        // TextUtils.isEmpty treats both null and "" as having no image, so either case sends a
        // plain POST. Any other path goes through uploadFile with the same params, the file under
        // the part name cover_image and declared as FileType.JPG.
        if (!TextUtils.isEmpty(coverImagePath)) {
            HttpRequester.uploadFile(HttpMethod.POST, url, coverImagePath, coverImageName, FileType.JPG, "cover_image", params,
                    UserSession.getRequestHeaders(context), callback);
        } else {
            HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
        }
    }
    
    // 获取红包领取记录
    // offset 为 -1 时不传
    public static void listRedpackRecords(Context context, String url, int redpack_id, int offset, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("redpack_id", "" + redpack_id);
        // -1 is the marker for no offset; any other value, including 0, is sent, so callers
        // wanting the default must pass -1, not 0.
        if (offset != -1)
            params.put("offset", "" + offset);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // get 查看讲座
    public static void getLecture(Context context, String url, int id, HttpCallback callback) {
        // Only the key id is sent; getLectureById builds the same request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "" + id);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    /**
     * Each constant carries the subtype string that setLectureSubtype posts.
     */
    public enum LectureAction {
        OPEN_SPEAK("open_speak"), CLOSE_SPEAK("close_speak"), OPEN_DISCUSS("open_discuss"), CLOSE_DISCUSS("close_discuss"), CLOSE_LECTURE(
                "close_lecture"), OPEN_REWARD_MESSAGE("open_reward_message"), CLOSE_REWARD_MESSAGE("close_reward_message");
        
        private String value;
        
        private LectureAction(String value) {
            this.value = value;
        }
        
        public String getValue() {
            return value;
        }
    }
    
    // 设置讲座状态:开启/关闭发言,讨论,打赏消息,关闭讲座      POST
    public static void setLectureSubtype(Context context, String url, int lectureId, LectureAction lectureAction,
            HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", "" + lectureId);
        // The enum's wire value is sent under the key subtype, e.g. CLOSE_DISCUSS posts
        // subtype=close_discuss; a null lectureAction throws before sending.
        params.put("subtype", "" + lectureAction.getValue());
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 提交内容   POST
    public static void sendMessage(Context context, String url, int id, String content, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "" + id);
        // content passes through "" +, so a null body is posted as the text null rather than being
        // left out.
        params.put("content", "" + content);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 发送消息，可指定回复的消息 id 与消息类型    POST
    public static void sendReply(Context context, String url, int lectureId, String message, String replyMessageId, String msgType,
            HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", "" + lectureId);
        params.put("message", "" + message);
        // reply_message_id and msg_type are put without concatenation, so null values stay null in
        // the map and their encoding is decided by HttpRequester.
        params.put("reply_message_id", replyMessageId);
        params.put("msg_type", msgType);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 上传图片    POST
    public static void uploadPicture(Context context, String url, int lectureId, String filePath, String fileName, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", "" + lectureId);
        // from is fixed to app for every picture upload; the file part is named picture_image,
        // whereas uploadImage uses image_file and sends no from field.
        params.put("from", "app");
        HttpRequester.uploadFile(HttpMethod.POST, url, filePath, fileName, FileType.JPG, "picture_image", params,
                UserSession.getRequestHeaders(context), callback);
    }
    
    // 上传语音文件    POST
    public static void uploadAudio(Context context, String url, int lectureId, String filePath, String fileName, int duration,
            boolean need_encode, int reply_message_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", "" + lectureId);
        // need_encode is sent as Boolean text, "true" or "false", not the "1"/"0" form used
        // elsewhere in this class.
        params.put("need_encode", "" + need_encode);
        params.put("duration", "" + duration);
        // reply_message_id is an int and is always sent, as decimal text.
        params.put("reply_message_id", "" + reply_message_id);
        // Audio goes through AudioUploader rather than HttpRequester, declared as FileType.MP3
        // under the part name audio_file.
        AudioUploader.uploadAudio(HttpMethod.POST, url, filePath, fileName, FileType.MP3, "audio_file", params,
                UserSession.getRequestHeaders(context), callback);
    }
    
    // 更新讲座，有封面图时以文件上传方式提交    POST
    public static void updateLecture(Context context, String url, int lectureId, String name, String description, String startTime,
            String duration, String imageMode, String needPassword, String password, String needMoney, String money,
            String coverImagePath, String coverImageName, HttpCallback callback) {
        // Apart from lecture_id, all fields arrive as Strings and are forwarded unchanged, so
        // flags such as need_password and need_money must already be in the form the endpoint
        // reads. A null value becomes the text null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", "" + lectureId);
        params.put("name", "" + name);
        params.put("description", "" + description);
        params.put("start_time", "" + startTime);
        params.put("duration", "" + duration);
        params.put("image_mode", "" + imageMode);
        params.put("need_password", "" + needPassword);
        params.put("password", "" + password);
        params.put("need_money", "" + needMoney);
        params.put("money", "" + money);
        
        // Same rule as createChannel: a null or empty path gives a plain POST; otherwise the image
        // is uploaded as JPG under cover_image with the same params.
        if (!TextUtils.isEmpty(coverImagePath)) {
            HttpRequester.uploadFile(HttpMethod.POST, url, coverImagePath, coverImageName, FileType.JPG, "cover_image", params,
                    UserSession.getRequestHeaders(context), callback);
        } else {
            HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
        }
    }
    
    // 设置订阅状态    POST
    public static void setSubscribe(Context context, String url, int id, boolean is_subscribe, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // true sends subscribe=1 and false sends subscribe=0.
        params.put("subscribe", is_subscribe ? "1" : "0");
        params.put("id", "" + id);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 列出直播间的讲座
    public static void listLiveroomLectures(Context context, String url, String liveroom_id, int offset, int limit, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // liveroom_id is a String put directly, so null stays null; offset and limit go as decimal
        // text, e.g. offset 20 and limit 10 become "20" and "10".
        params.put("liveroom_id", liveroom_id);
        params.put("offset", "" + offset);
        params.put("limit", "" + limit);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 设置当前播放的PPT     POST  
    public static void setCurrentPpt(Context context, String url, String lecture_id, int ppt_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The PPT id goes under the key pptid, without the underscore used for ppt_id in
        // getPptInfo; lecture_id arrives as a String here.
        params.put("pptid", "" + ppt_id);
        params.put("lecture_id", "" + lecture_id);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 播放指定方向的PPT     POST
    // direction:  'prev', 'next'      
    public static void turnPpt(Context context, String url, String lecture_id, int ppt_id, boolean directionPrev, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pptid", "" + ppt_id);
        params.put("lecture_id", "" + lecture_id);
        // Only two directions exist: true sends prev and false sends next.
        if (directionPrev)
            params.put("direction", "prev");
        else
            params.put("direction", "next");
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 通知正在发送  POST
    public static void notifySending(Context context, String url, String id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The id argument is sent under the key lecture_id.
        params.put("lecture_id", "" + id);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 上传图片   POST
    public static void uploadImage(Context context, String url, int lectureId, String imagePath, String fileName, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", "" + lectureId);
        // The image part is named image_file and declared as FileType.JPG; only lecture_id goes
        // with it.
        HttpRequester.uploadFile(HttpMethod.POST, url, imagePath, fileName, FileType.JPG, "image_file", params,
                UserSession.getRequestHeaders(context), callback);
    }
    
    // 列出参会者
    public static void listAttendees(Context context, String url, String lecture_id, String account_id, int offset, int limit,
            HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // lecture_id and account_id are put as given, so a null one stays null; offset and limit
        // become decimal text.
        params.put("lecture_id", lecture_id);
        params.put("account_id", account_id);
        params.put("offset", "" + offset);
        params.put("limit", "" + limit);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 获取邀请分享信息  GET
    public static void getWelcomeShare(Context context, String url, String lecture_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Sends only lecture_id, turned to text with "" +.
        params.put("lecture_id", "" + lecture_id);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 验证密码   GET
    public static void verifyPassword(Context context, String url, String lecture_id, String pass, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", "" + lecture_id);
        // A null pass becomes the text null; the check is made with HttpMethod.GET.
        params.put("password", "" + pass);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 对讲座执行指定操作   GET
    public static void sendLectureAction(Context context, String url, String lecture_id, String action, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", "" + lecture_id);
        // action is free text rather than a LectureAction value, so the caller supplies the exact
        // string the endpoint expects.
        params.put("action", "" + action);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    /**
     * Requests share-ranking data for one lecture; lecture_id is put as given, without "" +
     * conversion.
     */
    public static void getShareRank(Context context, String url, String lecture_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", lecture_id);
        // format=json is fixed. getInvitationCard adds the same field.
        params.put("format", "json");
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 获取指定用户的讲座邀请卡
    public static void getInvitationCard(Context context, String url, String lecture_id, String account_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", "" + lecture_id);
        params.put("account_id", "" + account_id);
        // Also sends format=json, as getShareRank does.
        params.put("format", "json");
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 撤回直播消息
    public static void revokeMessage(Context context, String url, int msg_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("msg_id", "" + msg_id);
        // Only the message id is sent, with HttpMethod.GET.
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 获取直播间
    public static void getLiveroom(Context context, String url, String liveroom_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("liveroom_id", liveroom_id);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 删除讲座嘉宾
    public static void deleteGuest(Context context, String url, String lecture_id, String aid, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", lecture_id);
        // The guest is identified under the key aid; both ids are put as given.
        params.put("aid", aid);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 收听讲座
    public static void getLectureById(Context context, String url, int id, HttpCallback callback) {
        // Builds the same request as getLecture: a GET carrying only id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "" + id);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 获取直播间频道列表
    public static void listLiveroomChannels(Context context, String url, String liveroom_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("liveroom_id", liveroom_id);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 删除频道
    public static void deleteChannel(Context context, String url, int channel_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // channel_id goes as decimal text, with HttpMethod.GET.
        params.put("channel_id", "" + channel_id);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 获取频道讲座列表
    public static void listChannelLectures(Context context, String url, String channel_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // channel_id is a String here, put as given, unlike the int used by deleteChannel.
        params.put("channel_id", channel_id);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    //加入收听
    public static void joinLiveroom(Context context, String url, String liveroomId, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The only parameter is liveroom_id, sent by POST.
        params.put("liveroom_id", liveroomId);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 获取收听记录列表页
    public static void listListenRecords(Context context, String url, int page, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The page number is sent under the key p, as in the other paged listings.
        params.put("p", "" + page);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 抢红包
    public static void grabRedpack(Context context, String url, int redpack_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Only redpack_id is sent, with HttpMethod.GET.
        params.put("redpack_id", "" + redpack_id);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 更新讨论：POST
    public static void updateDiscuss(Context context, String url, int lecture_id, int discuss_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Both lecture_id and discuss_id are sent, while deleteDiscuss sends discuss_id alone.
        params.put("lecture_id", "" + lecture_id);
        params.put("discuss_id", "" + discuss_id);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 删除讨论：POST
    public static void deleteDiscuss(Context context, String url, int discuss_id, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Only discuss_id is posted.
        params.put("discuss_id", "" + discuss_id);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 获取讲座合并后的音频
    public static void getMergedAudio(Context context, String url, int lectureId, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Sends only lecture_id, as decimal text.
        params.put("lecture_id", "" + lectureId);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 修改讲座嘉宾头衔
    public static void editGuestTitle(Context context, String url, String lectureId, String guestId, String title,
            HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lecture_id", lectureId);
        // The guestId argument is sent under the key lecturer_id; all three values are put as
        // given.
        params.put("lecturer_id", guestId);
        params.put("title", title);
        HttpRequester.sendRequest(HttpMethod.POST, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
    // 获取讲座的PPT列表：GET
    public static void listPpts(Context context, String url, int lectureId, HttpCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // The lecture id goes under the key id here, while most other lecture calls in this class
        // use lecture_id.
        params.put("id", "" + lectureId);
        HttpRequester.sendRequest(HttpMethod.GET, url, params, UserSession.getRequestHeaders(context), callback);
    }
    
}
