/*
 * Plays audio from a URL using a single MediaPlayer, which clients reach by binding and calling
 * LocalBinder.getService(). play and load both reset the player, set the source and prepare it
 * synchronously, and the prepared listener then starts playback. play also records currentUrl and
 * reports completion to the caller. pause and a fresh start command stop playback, while onDestroy
 * stops and releases the player.
 */
package com.jalvilio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.jalvilio.util.LogUtils;

/**
 * 录音文件播放
 */
public class PlayerService extends Service {
	/**
	 * Set by play and cleared to an empty string when that playback completes, so comparing it
	 * with an item's URL tells whether that item is still the one playing.
	 */
	public volatile String currentUrl;
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private final IBinder binder = new LocalBinder();

	public String getCurrentUrl() {
		return currentUrl;
	}


	//播放
	public void play(final Context context, String url, final int position, final CompletionListener listener) {
		LogUtils.logError(url);
		try {
			currentUrl = url;
			// Resetting first makes setDataSource legal whatever state the player was left in,
			// including the stopped state that pause leaves.
			mediaPlayer.reset();// 把各项参数恢复到初始状态
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnPreparedListener(new PreparedStartListener(0));
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					listener.onComplete(position);
					currentUrl = "";
				}
			});
			mediaPlayer.prepare();// 进行缓冲
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//加载
	public void load(String url) {
		try {
			mediaPlayer.reset();// 把各项参数恢复到初始状态
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnPreparedListener(new PreparedStartListener(0));
			mediaPlayer.prepare();// 进行缓冲
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否是正在播放
     */
	public boolean isPlaying(Context context){
		if (mediaPlayer != null){
			return mediaPlayer.isPlaying();
		}
		return false;

	}

	//暂停播放
	public void pause(){
		if (mediaPlayer != null){
			try{
				mediaPlayer.pause();
				// After stop the player cannot simply resume. The next play or load must go
				// through reset and prepare again, which both methods do.
				mediaPlayer.stop();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	/**
	 * 设置播放完成的监听接口
	 * */
	public static interface CompletionListener {
		public void onComplete(int position);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// So any start command stops audio that is currently playing.
		if (mediaPlayer.isPlaying()) {
			pause();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private final class PreparedStartListener implements MediaPlayer.OnPreparedListener {
		private int position;
		public PreparedStartListener(int pos) {
			position = pos;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start();// 开始播放
		}

	}

	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}
}
