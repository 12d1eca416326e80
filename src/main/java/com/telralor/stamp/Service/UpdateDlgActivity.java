/*
 * Shows a ContentDialog built from the Title_Key and Content_Key extras of its starting Intent, on
 * top of an otherwise empty, centered, full-screen layout. The layout is set in onCreate, but the
 * dialog waits for the first window focus callback, and clicking it calls onBackPressed to close
 * the activity.
 */
package com.telralor.stamp.Service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telralor.stamp.ui.component.BasePopup;
import com.telralor.stamp.ui.component.ContentDialog;

public class UpdateDlgActivity extends Activity {
	ViewGroup contentView;
	ContentDialog dialog;

	static public final String TITLE_KEY = "Title_Key";
	static public final String CONTENT_KEY = "Content_Key";

	private Runnable showDialogRunnable = new Runnable() {
		@Override
		public void run() {
			showContentDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.initContentView();
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
        // Runs on any focus change, gain or loss; the null check keeps each instance to a single
        // dialog.
        if (dialog == null) {
        	showContentDialog();
        }
    } 
	
	private void initContentView() {
		contentView = (ViewGroup) createRootLayout(this, false);
		setContentView(contentView);
	}
	/**
	 * Fills its parent in both directions and centers whatever children are added to it.
	 */
	public LinearLayout createRootLayout(Context c, boolean bAddBg) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		LinearLayout viewLayout = new LinearLayout(c);
		viewLayout.setLayoutParams(lp);
		viewLayout.setGravity(Gravity.CENTER);

		if (bAddBg) {
			viewLayout.setBackgroundColor(Color.WHITE);
		}
		return viewLayout;
	}
	
	private void showContentDialog() {
		Intent intent = getIntent();
		String strTitle = intent.getStringExtra(TITLE_KEY);
		if (strTitle == null) {
			strTitle = "";
		}
		String strMsg = intent.getStringExtra(CONTENT_KEY);
		if (strMsg == null) {
			// A missing title shows as empty, a missing message as a fixed error text.
			strMsg = "出错了!";
		}
		
		dialog = new ContentDialog(this, strTitle, strMsg, "");
		dialog.setClickListener(new BasePopup.ClickListener() {

			@Override
			public void onClick(BasePopup.ClickEvent event) {
				onBackPressed();
			}
			
		});
		dialog.show(contentView);
	}
}
