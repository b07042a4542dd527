/*
 * Builds the change-password screen: it caches two password inputs and their eye toggle buttons,
 * checks the entries on submit, and passes matching passwords to LoginMgr. The two static
 * visibility flags are shared by every instance. The toggle listeners flip them and onFrameShown
 * reads them back, so a reopened frame clears the text but keeps the last shown or hidden choice
 * for each field. On submit, the format of the new password is checked first and then its match
 * with the confirmation. ModifyMarsPassword runs only when both checks pass; each failure shows a
 * toast and stops.
 */
package com.pribevan.mars.view.frame.account;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.frame.base.BaseFrame;

public class ChangePasswordFrame extends BaseFrame 
{	
	// 靜態變數，保持狀態
	private static String  oneClickPassword;

	/**
	 * Static, so the choice outlives this instance; onFrameShown and the toggle listeners both
	 * read it to pick the icon and the input type.
	 */
	private static boolean newPwdVisible     = false;  // 新密碼是否顯示
	private static boolean confirmPwdVisible = false;   // 確認密碼是否顯示
	
	private EditText newPwdInput     = null;
	private EditText confirmPwdInput = null;
	private Button   newPwdToggle     = null;   // 新密碼眼睛圖示按鈕
	private Button   confirmPwdToggle = null;   // 確認密碼眼睛圖示按鈕

	public ChangePasswordFrame(Object[] params) 
	{
		super("view_change_pwd", params);
		
		setTitle(UjTools.GetStringResource("title_change_pwd"));
		if (params != null && params.length > 0)
			oneClickPassword = params[0].toString();
		
		// 缓存输入框引用
		newPwdInput     = (EditText)findViewByName("ipNewPwd");
		
        newPwdInput.setTypeface(Typeface.MONOSPACE);
        // 129 is the input type this class uses for the hidden state; the toggles switch to 145
        // for the shown state.
        newPwdInput.setInputType(129);
        // Wraps the layout's own hint in two small tags so it renders smaller than typed text; the
        // wording still comes from the layout.
        newPwdInput.setHint(Html.fromHtml("<small><small>"+newPwdInput.getHint()+"</small></small>"));
        
		confirmPwdInput = (EditText)findViewByName("ipNewPwdConfirm");
		
		confirmPwdInput.setTypeface(Typeface.MONOSPACE);
		confirmPwdInput.setInputType(129);
		confirmPwdInput.setHint(Html.fromHtml("<small><small>"+confirmPwdInput.getHint()+"</small></small>"));

		// 获取切换按钮引用
		newPwdToggle = (Button)findViewByName("btn_show_password");
		newPwdToggle.setText("");  // 移除文字，只显示图标
		if(newPwdToggle != null) {
			newPwdToggle.setOnClickListener(newPwdToggleListener);
		}
		
		confirmPwdToggle = (Button)findViewByName("btn_show_confirm_password");
		confirmPwdToggle.setText("");  // 移除文字，只显示图标
		if(confirmPwdToggle != null) {
			confirmPwdToggle.setOnClickListener(confirmPwdToggleListener);
		}

		setButtonClickListener("btnSend", submitListener);
		// Shows the current account ID from LoginMgr beside the inputs.
		setTextViewText("textAccountValue", LoginMgr.Instance().GetPlayerID());
		
		onShow();
	}

	@Override
	protected void processData(Object[] params) {
		
	}

	@Override
	protected void onFrameShown() {
		// 重置輸入框
		newPwdInput.setText("");
		confirmPwdInput.setText("");
		
		// 恢復按鈕狀態
		if(newPwdToggle != null) {
			if(!newPwdVisible) {
				// Hidden state pairs the butn_40 icon with input type 129; the else branch pairs
				// butn_39 with 145. The toggle listeners use the same pairing, and the two places
				// must stay in step.
				newPwdToggle.setBackgroundResource(UjTools.GetResourceId("drawable", "butn_40"));
		        newPwdInput.setTypeface(Typeface.MONOSPACE);
		        newPwdInput.setHintTextColor(Color.LTGRAY);
		        newPwdInput.setInputType(129);
				
			}else {
				newPwdToggle.setBackgroundResource(UjTools.GetResourceId("drawable", "butn_39"));
				newPwdInput.setTypeface(Typeface.MONOSPACE);
				newPwdInput.setHintTextColor(Color.LTGRAY);
				newPwdInput.setInputType(145);
			}
		}
		if(confirmPwdToggle != null) {
			if(!confirmPwdVisible) {
				confirmPwdToggle.setBackgroundResource(UjTools.GetResourceId("drawable", "butn_40"));
				confirmPwdInput.setTypeface(Typeface.MONOSPACE);
				confirmPwdInput.setHintTextColor(Color.LTGRAY);
				confirmPwdInput.setInputType(129);				
				
			}else {
				confirmPwdToggle.setBackgroundResource(UjTools.GetResourceId("drawable", "butn_39"));
				confirmPwdInput.setTypeface(Typeface.MONOSPACE);
				confirmPwdInput.setHintTextColor(Color.LTGRAY);
				confirmPwdInput.setInputType(145);
			}
		}
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public boolean isBackEnabled() {
		// Back navigation is disabled for this frame.
		return false;
	}
	
	@Override
	public void onRelease() {
		
	}
	
	View.OnClickListener submitListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			// do/while(false) lets each failed check break straight to the end without nesting.
			do {
				if(!UjTools.CheckPasswordFormat(newPwdInput.getText().toString())) {
					String message = UjTools.GetStringResource("NewPasswordFormatError");
					UjTools.SafeToast(message);
					break;
				}
				// Exact string comparison, so a trailing space counts as a mismatch; a format
				// error is always reported before a mismatch.
				if(!newPwdInput.getText().toString().equals(confirmPwdInput.getText().toString())) {
					String message = UjTools.GetStringResource("PasswordConfirmError");
					UjLog.LogErr(message);
					UjTools.SafeToast(message);
					break;
				}
				// Reached only when both checks passed; nothing here inspects or waits on the
				// outcome.
				LoginMgr.Instance().ModifyMarsPassword(newPwdInput.getText().toString(), 
						confirmPwdInput.getText().toString());
			} while(false);
		}
	};
	
	// 新密碼眼睛圖示點擊監聽器
	private View.OnClickListener newPwdToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(newPwdToggle != null) {
				// 切換顯示狀態
				newPwdVisible = !newPwdVisible;
				
				if(!newPwdVisible) {
					// 隱藏密碼
					newPwdToggle.setBackgroundResource(UjTools.GetResourceId("drawable", "butn_40"));
					newPwdInput.setTypeface(Typeface.MONOSPACE);
					newPwdInput.setHintTextColor(Color.LTGRAY);
					newPwdInput.setInputType(129);
				} else {
					// 顯示密碼
					newPwdToggle.setBackgroundResource(UjTools.GetResourceId("drawable", "butn_39"));
					newPwdInput.setTypeface(Typeface.MONOSPACE);
					newPwdInput.setHintTextColor(Color.LTGRAY);
					newPwdInput.setInputType(145);
				}
			}
		}
	};
	
	// 確認密碼眼睛圖示點擊監聽器
	private View.OnClickListener confirmPwdToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(confirmPwdToggle != null) {
				// 切換顯示狀態
				confirmPwdVisible = !confirmPwdVisible;
				
				if(!confirmPwdVisible) {
					// 隱藏密碼
					confirmPwdToggle.setBackgroundResource(UjTools.GetResourceId("drawable", "butn_40"));
					confirmPwdInput.setTypeface(Typeface.MONOSPACE);
					confirmPwdInput.setHintTextColor(Color.LTGRAY);
					confirmPwdInput.setInputType(129);					
					
				} else {
					// 顯示密碼
					confirmPwdToggle.setBackgroundResource(UjTools.GetResourceId("drawable", "butn_39"));
					confirmPwdInput.setTypeface(Typeface.MONOSPACE);
					confirmPwdInput.setHintTextColor(Color.LTGRAY);	
					confirmPwdInput.setInputType(145);
				}
			}
		}
	};
}
