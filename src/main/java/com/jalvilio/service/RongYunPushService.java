/*
 * Keeps a Socket.IO connection to the push server for one lecture and turns incoming chat events
 * into local broadcasts. The constructor builds the socket, and onCreate registers the listeners
 * and then connects. onStartCommand takes the lecture from the start intent, and both the connect
 * handler and the chat handler read that lecture's id. A chat event is filtered by chatroom id,
 * its content is split into a payload and an extra tag, and handleMessage picks a broadcast action
 * from that tag and the message_type. onDestroy drops the lecture and disconnects.
 */
package com.jalvilio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.model.TalkingDiscussInfo;
import com.jalvilio.model.TalkingMessageInfo;
import com.jalvilio.model.UserInfo;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.JsonUtils;
import com.jalvilio.util.LogUtils;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收
 */
public class RongYunPushService extends Service{

    /**
     * Set to the service itself in onCreate and used for LocalBroadcastManager, whose broadcasts
     * stay inside this app's process.
     */
    private Context context;
    private ClassDetailInfo classDetail;
    /**
     * The current user, loaded once in onCreate. Only its id is read, to skip typing notices that
     * this user sent.
     */
    UserInfo user;

    private Socket socket;

    /**
     * forceNew gives this service its own connection instead of sharing one with other IO.socket
     * calls to the same URL. The transports setting limits it to websocket, so no polling
     * transport is tried. A malformed push URL is rethrown unchecked, which makes creating the
     * service fail.
     */
    public RongYunPushService() {
        try{
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.transports = new String[]{"websocket"};
            socket = IO.socket(ApiUrls.PUSH_URL,options);
        }catch (URISyntaxException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * These handlers run on the socket library's event thread, not the main thread. Each handler
     * that reads classDetail depends on onStartCommand having stored it.
     */
    private void registerSocketListeners() {
        //CONNECT
        socket.on("connect", new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                LogUtils.logError("Connect Status:Success to connect SocketIO");
                // Runs on every connect, reconnects included, and joins the room named after the
                // lecture id, which is sent as a string.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("chatRoomId",classDetail.getLecid()+"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                socket.emit("join", jsonObject);
            }
        });
        //CHAT
        socket.on("chat", new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                LogUtils.logError("chat");
                LogUtils.logError("args.length--" + args.length);
                // Only the first argument is used, and only when it is a JSONObject. Any other
                // payload is logged and ignored.
                if (args.length >= 1){
                    LogUtils.logError("argsp[0]--" + args[0]);
                    try {
                        if(args[0] instanceof JSONObject){
                            JSONObject jsonObject = (JSONObject) args[0];
                            // Missing ids default to -1, so an event without toChatroomId is
                            // dropped unless the lecture id is also -1.
                            int toChatroomId = JsonUtils.getInt(jsonObject,"toChatroomId",-1);
                            int fromUserId = JsonUtils.getInt(jsonObject,"fromUserId",-1);
                            if (toChatroomId != classDetail.getLecid()){//非同一个讲座的消息
                                return;
                            }
                            // The content field holds JSON text with its own content and extra
                            // keys. extra selects the branch in handleMessage and content carries
                            // that branch's data; for example, extra "popular" ends in a
                            // popular-count broadcast.
                            String content = JsonUtils.getString(jsonObject,"content","");
                            String content_content = JsonUtils.getString(content,"content","");
                            String content_extra = JsonUtils.getString(content,"extra","");
                            handleMessage(content_content,content_extra);
                            LogUtils.logError("data--" + jsonObject.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //DISCONNECT
        socket.on("disconnect", new Emitter.Listener(){
            @Override
            public void call(Object... args) {
                LogUtils.logError("Connect Status:Fail to connect SocketIO");
            }
        });

    }
    /*
    * 消息处理
    */
    private void handleMessage(String data,String extra){
        LogUtils.logError("handerMessage--" + data);
        Intent intent;
        switch(extra){
                case "discuss_list":// 讨论话题数据刷新
                    // The data field is JSON text for a list. The TypeToken keeps the
                    // ArrayList<TalkingDiscussInfo> element type that erasure would lose, so Gson
                    // builds TalkingDiscussInfo objects rather than maps.
                    String discuss_list = JsonUtils.getString(data,"data","");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<TalkingDiscussInfo>>(){}.getType();
                    ArrayList<TalkingDiscussInfo> talkingDiscussInfos = gson.fromJson(discuss_list, type);
                    intent = new Intent("FLAT_REFRESH_DISCUSS_LIST_MESSAGE");
                    // putParcelableArrayListExtra requires Parcelable elements, so
                    // TalkingDiscussInfo must remain Parcelable for this line to compile.
                    intent.putParcelableArrayListExtra("dataList",talkingDiscussInfos);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    break;
                case "room":
                    String message_type = JsonUtils.getString(data,"message_type","");
                    // All of these types become ordinary chat messages under
                    // FLAT_ADD_TALKING_MESSAGE. The comparison is exact and case-sensitive.
                    if (message_type.equals("text") || message_type.equals("picture") || message_type.equals("audio") || message_type.equals("reward") || message_type.equals("publish") || message_type.equals("reply_audi") || message_type.equals("redpack") || message_type.equals("video") || message_type.equals("reply_text") || message_type.equals("music")){
                        String content = JsonUtils.getString(data,"content","");
                        String sender_nickname = JsonUtils.getString(data,"sender_nickname","");
                        int lecture_id = JsonUtils.getInt(data,"lecture_id",-1);
                        String sender_title = JsonUtils.getString(data,"sender_title","");
                        int sender_id = JsonUtils.getInt(data,"sender_id",-1);
                        int ppt_id = JsonUtils.getInt(data,"ppt_id",-1);
                        String sender_headimg = JsonUtils.getString(data,"sender_headimg","");
                        String reply = JsonUtils.getString(data,"reply","");
                        int message_id = JsonUtils.getInt(data,"message_id",-1);
                        String add_time = JsonUtils.getString(data,"add_time","");
                        String ppt_url = JsonUtils.getString(data,"ppt_url","");//图片
                        int length = JsonUtils.getInt(data,"length",-1);//声音
                        int remark = JsonUtils.getInt(data,"remark",-1);

                        // server_id is always empty here and missing numbers arrive as -1, so a
                        // receiver can recognise an absent ppt_id, length or message_id by the
                        // value -1.
                        TalkingMessageInfo mTalkingMessageInfo = new TalkingMessageInfo(sender_id,"",ppt_url,sender_nickname,sender_headimg,content,ppt_id,sender_title,length,reply,add_time,message_type,message_id,remark);
                        intent = new Intent("FLAT_ADD_TALKING_MESSAGE");
                        intent.putExtra("data",mTalkingMessageInfo);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}else if (message_type.equals("inputing")){//编辑状态
						String content = JsonUtils.getString(data,"content","");
						int lecture_id = JsonUtils.getInt(data,"lecture_id",-1);
						int sender_id = JsonUtils.getInt(data,"sender_id",-1);
						String sender_nickname = JsonUtils.getString(data,"sender_nickname","");
						int remark = JsonUtils.getInt(data,"remark",-1);
						// For example, with a lecture id of 12 and a user id of 7, a notice from
						// sender 5 in lecture 12 is broadcast, while a notice from sender 7 or
						// from lecture 13 is dropped.
						if(classDetail.getLecid()==lecture_id && sender_id != user.getId()){
							// Only sender id, nickname, content and remark carry data in this
							// message; the other fields are empty strings or 0.
							TalkingMessageInfo itemInfo = new TalkingMessageInfo(sender_id, "", "", sender_nickname, "", content, 0, "", 0, "", "", "",0, remark);
							intent = new Intent("FLAT_REFRESH_TITLE");
							intent.putExtra("data", itemInfo);
							//发广播刷新讲座标题
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						}
					}else if (message_type.equals("set_option")){//设置选项的消息
						String content = JsonUtils.getString(data,"content","");
						String sender_nickname = JsonUtils.getString(data,"sender_nickname","");
						int lecture_id = JsonUtils.getInt(data,"lecture_id",-1);
						String sender_title = JsonUtils.getString(data,"sender_title","");
						int sender_id = JsonUtils.getInt(data,"sender_id",-1);
						int ppt_id = JsonUtils.getInt(data,"ppt_id",-1);
						String sender_headimg = JsonUtils.getString(data,"sender_headimg","");
						String reply = JsonUtils.getString(data,"reply","");
						int message_id = JsonUtils.getInt(data,"message_id",-1);
						String add_time = JsonUtils.getString(data,"add_time","");
						String ppt_url = JsonUtils.getString(data,"ppt_url","");
						// Read from the same key as message_type, so the stored type is always
						// "set_option" in this branch.
						String message_type_set_option = JsonUtils.getString(data,"message_type","");
						int length = JsonUtils.getInt(data,"length",-1);
						int remark = JsonUtils.getInt(data,"remark",-1);

						TalkingMessageInfo mTalkingMessageInfo = new TalkingMessageInfo(sender_id,"",ppt_url,sender_nickname,sender_headimg,content,ppt_id,sender_title,length,reply,add_time,message_type_set_option,message_id,remark);
						intent = new Intent("FLAT_SET_OPTIONS");
						intent.putExtra("data",mTalkingMessageInfo);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}else if (message_type.equals("message_revoke")){//删除讲座消息
						// Only the two ids are broadcast, and receivers locate and remove the
						// message themselves. A missing id arrives as -1.
						int lecture_id = JsonUtils.getInt(data,"lecture_id",-1);
						int message_id = JsonUtils.getInt(data,"message_id",-1);
						intent = new Intent("FLAT_REVOKE_MESSAGE");
						intent.putExtra("lecture_id",lecture_id);
						intent.putExtra("message_id",message_id);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}
                    break;
                case "publish":
                    String message_type_publish = JsonUtils.getString(data,"message_type","");
                    // The publish tag accepts only text, picture and audio, a narrower list than
                    // the room branch takes. Other types under this tag send nothing.
                    if (message_type_publish.equals("text") || message_type_publish.equals("picture") || message_type_publish.equals("audio")){
                        String content = JsonUtils.getString(data,"content","");
                        String sender_nickname = JsonUtils.getString(data,"sender_nickname","");
                        int lecture_id = JsonUtils.getInt(data,"lecture_id",-1);
                        String sender_title = JsonUtils.getString(data,"sender_title","");
                        int sender_id = JsonUtils.getInt(data,"sender_id",-1);
                        int ppt_id = JsonUtils.getInt(data,"ppt_id",-1);
                        String sender_headimg = JsonUtils.getString(data,"sender_headimg","");
                        String reply = JsonUtils.getString(data,"reply","");
                        int message_id = JsonUtils.getInt(data,"message_id",-1);
                        String add_time = JsonUtils.getString(data,"add_time","");
                        String ppt_url = JsonUtils.getString(data,"ppt_url","");
                        int length = JsonUtils.getInt(data,"length",-1);
                        int remark = JsonUtils.getInt(data,"remark",-1);

                        TalkingMessageInfo mTalkingMessageInfo = new TalkingMessageInfo(sender_id,"",ppt_url,sender_nickname,sender_headimg,content,ppt_id,sender_title,length,reply,add_time,message_type_publish,message_id,remark);
                        intent = new Intent("FLAT_ADD_TALKING_MESSAGE");
                        intent.putExtra("data",mTalkingMessageInfo);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    break;
                case "popular":
                    // Defaults to 0 when the payload has no popular count.
                    int  popular = JsonUtils.getInt(data,"popular",0);
                    intent = new Intent("FLAT_REFRESH_POPULAR_NUM");
                    intent.putExtra("popular",popular);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    break;
                default:
                    break;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent){
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        // Loaded before connecting so that user is available when the first typing notice arrives.
        this.user = new UserInfoDao(context).queryUser();
        // Listeners are attached before connect, so the first connect event, which sends the join
        // request, is not missed.
        registerSocketListeners();
        socket.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces the lecture that the chat filter uses.
        // START_REDELIVER_INTENT makes the system redeliver the last intent if the process is
        // killed, so classDetail is restored when the service is restarted.
        classDetail = (ClassDetailInfo) intent.getSerializableExtra("data");
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        classDetail = null;
        LogUtils.logError("mSocket.disconnect");
        if (socket != null){
            // Closes this service's own connection, which forceNew kept separate from any other
            // socket.
            socket.disconnect();
        }
    }
}
