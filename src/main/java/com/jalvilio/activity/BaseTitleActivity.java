/*
 * A base activity that puts a shared title bar above a frame container and reports analytics pause
 * and resume events. A subclass calls super.onCreate first, then fills the container with
 * inflateContent or addToContainer and sets up the bar through the setters. Every setter uses the
 * views that initViews looks up in onCreate, so calling one before that throws a
 * NullPointerException. The back view finishes the activity.
 */
package com.jalvilio.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.lizhiweike.R;
import com.jalvilio.widget.TitleBarView;

public class BaseTitleActivity extends FragmentActivity{
	private TitleBarView titleBar;
	private FrameLayout container;
	private Context context;
	
	/**
	 * Must run after setContentView, because findViewById only finds views in the inflated
	 * activity_base_title layout.
	 */
	private void initViews() {
		titleBar = (TitleBarView)findViewById(R.id.activity_base_title_layout);
		container = (FrameLayout)findViewById(R.id.activity_base_title_container);
		titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Adds the view to the container with both dimensions set to MATCH_PARENT. It returns the same
	 * view so callers can keep a reference in one expression.
	 */
	public View addToContainer(View view){
		container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}
	
	/**
	 * The drawable is set as the icon view's background, not as its image content.
	 */
	public void setRightIcon(int resId){
		titleBar.getRightIconView().setBackgroundDrawable(getResources().getDrawable(resId));
	}
	
	public void setRightTextClickListener(View.OnClickListener listener){
		titleBar.getRightTextView().setOnClickListener(listener);
	}
	
	public void setTitleText(String titleText){
		titleBar.getTitleTextView().setText(titleText);
	}
	
	/**
	 * Sets the title_bg colour when the bar is shown and the transparent colour when it is hidden,
	 * and then switches the visibility.
	 */
	public void setTitleBarVisible(boolean visible){
		if (visible) {
			titleBar.setBackgroundColor(context.getResources().getColor(R.color.title_bg));
		}else {
			titleBar.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		titleBar.setVisibility(visible  ? View.VISIBLE : View.GONE);
	}
	
	public View inflateContent(int resId){
		// Inflating with a null parent drops the layout's root layout params, which is why
		// addToContainer supplies MATCH_PARENT for both sizes.
		View view =LayoutInflater.from(context).inflate(resId, null);
		if (view!=null) {
			return addToContainer(view);
		}else {
			return null;
		}
	}
	
	public void setRightViewClickListener(View.OnClickListener listener){
		titleBar.getRightView().setOnClickListener(listener);
	}
	
	public void setRightText(String text){
		titleBar.getRightTextView().setText(text);
	}
	
	public void setBackVisible(boolean visible){
		titleBar.getBackView().setVisibility(visible  ? View.VISIBLE : View.GONE);
	}
	
	public void setRightViewVisible(boolean visible){
		titleBar.getRightView().setVisibility(visible  ? View.VISIBLE : View.GONE);
	}
	
	public void setRightIconVisible(boolean visible){
		titleBar.getRightIconView().setVisibility(visible  ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Passing true shows the text and hides the icon, and false does the reverse, so exactly one
	 * of the two is visible afterwards.
	 */
	public void setRightTextOrIcon(boolean textOrImage){
		if (textOrImage) {
			titleBar.getRightTextView().setVisibility(View.VISIBLE);
			titleBar.getRightIconView().setVisibility(View.GONE);
		}else{
			titleBar.getRightTextView().setVisibility(View.GONE);
			titleBar.getRightIconView().setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_base_title);
		initViews();
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onResume call so the analytics library can measure each foreground
		// session.
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
