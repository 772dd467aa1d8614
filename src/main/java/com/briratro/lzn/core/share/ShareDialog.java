/*
 * Dialog offering three share targets and a cancel row, each tap forwarded to the handler
 * registered in its public listeners field. show() calls create() every time, so each display
 * inflates and wires a fresh layout, sets an 80% width, and then show() replaces that width with
 * full width and centers the window. Handlers are looked up at tap time, so they may be set or
 * changed after the dialog is built and before the user taps. A tap on an option without a handler
 * does nothing, and the dialog itself closes only when a handler dismisses it.
 */
package com.briratro.lzn.core.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratro.lzn.R;

/**
 * 分享框，目前包含微信好友、分享到朋友圈、分享到QQ三个选项
 */
public class ShareDialog extends Dialog{
	
	
	private TextView cancelView;
	private LinearLayout weixinParent,friendParent,qqParent;
	private Context context;
	/**
	 * Kept so create() can pass it to setWindowAnimation.
	 */
	private int theme;
	/**
	 * Created once per dialog in the constructor; callers register option handlers on it before
	 * the user taps.
	 */
	public  ShareListeners listeners;
	

	public ShareDialog(Context context) {
		this(context, R.style.MyDialog);
	}
	
	/**
	 * Casts the context to Activity to set the owner, so any other Context throws
	 * ClassCastException.
	 */
	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.theme = theme;
		this.context = context;
		listeners = new ShareListeners();
		Activity activity = (Activity) context;
		this.setOwnerActivity(activity);
	}
	
	/** 
     * 设置dialog的窗口动画
     * @param windowAnimationId 动画资源id
     */
    public void setWindowAnimation(int windowAnimationId) {
        // Skips the call when the dialog has no window.
        if (this.getWindow() != null) {
        	this.getWindow().setWindowAnimations(windowAnimationId);
        }
    }
	
    /**
     * 设置窗口尺寸
     * @param width　宽
     * @param height 高
     */
	public void setSize(int width, int height){
		 // Takes pixel sizes or LayoutParams constants such as MATCH_PARENT and WRAP_CONTENT.
		 getWindow().setLayout(width, height);
	}

    /**
     * Inflates the layout, looks up the three option rows and the cancel text, and forwards each
     * click to the matching notify method on listeners.
     */
    @Override
    public void create(){
    	View rootView = View.inflate(context, R.layout.share_dialog_layout, null);
    	weixinParent = (LinearLayout)rootView.findViewById(R.id.weixin_parent);
    	friendParent = (LinearLayout)rootView.findViewById(R.id.friend_parent);
    	qqParent = (LinearLayout)rootView.findViewById(R.id.qq_parent);
    	cancelView = (TextView)rootView.findViewById(R.id.textview_cancel);
    	weixinParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					listeners.notifyWeixin();
			}
		});
    	friendParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					listeners.notifyFriend();
			}
		});
    	qqParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					listeners.notifyQq();
			}
		});
    	cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					listeners.notifyCancel();
			}
		});
    	
		super.setContentView(rootView);
		setWindowAnimation(theme);
		//设置dialog的宽度为屏幕的80%
		setSize((int)(0.8*getWindow().getWindowManager().getDefaultDisplay().getWidth()), ViewGroup.LayoutParams.WRAP_CONTENT);
		
    }
    
   
    
    
    @Override
    public void show() {
    	// Rebuilds the content on every show, replacing any earlier view.
    	create();
    	// 居中显示
    	this.getWindow().setGravity(Gravity.CENTER);
    	//设置dialog的宽度占满屏幕
    	setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show();
    }
    
    /**
	 * 监听器集合
	 */
	public class ShareListeners {
		
		private CancelListener cancelListener;
		private FriendListener friendListener;
		private QqListener qqListener;
		private WeixinListener weixinListener;
		
	
		
		public void setCancelListener(CancelListener cancelListener) {
			this.cancelListener = cancelListener;
		}

		public void setFriendListener(FriendListener friendListener) {
			this.friendListener = friendListener;
		}

		public void setQqListener(QqListener qqListener) {
			this.qqListener = qqListener;
		}

		public void setWeixinListener(WeixinListener weixinListener) {
			this.weixinListener = weixinListener;
		}

		public  void notifyWeixin(){
			if(weixinListener != null){
				weixinListener.onClick();
			}
		}
		public  void notifyQq(){
			if(qqListener != null){
				qqListener.onClick();
			}
		}
		public  void notifyFriend(){
			if(friendListener != null){
				friendListener.onClick();
			}
		}
		public  void notifyCancel(){
			if(cancelListener != null){
				cancelListener.onClick();
			}
		}
	}
	
	
	
	
	/**
	 * One no-argument callback type per option, so the dialog need not know what an option does.
	 */
	public interface WeixinListener {
		
		void onClick();
	}

	public interface QqListener {
		void onClick();
	}

	public interface FriendListener {
		
		void onClick();
	}

	public interface CancelListener {
		
		void onClick();
	}
    

}
