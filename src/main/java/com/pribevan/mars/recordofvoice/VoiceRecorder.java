/*
 * Records microphone audio as AAC in MPEG-4 files under the app's external files directory, then
 * uploads the file, reports it or deletes it. The constructor starts a timer that ticks every 100
 * ms and stops a recording once its tick budget runs out, so a recording ends by an explicit stop,
 * a cancel or that timer. Recording state is shared between the timer thread and callers and is
 * guarded by _syncLock; RecordStop takes no lock itself and relies on its callers holding it.
 * CheckPermissionAndRecordStart goes through a runtime permission request and dialogs on the UI
 * thread before starting.
 */
package com.pribevan.mars.recordofvoice;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder
{
	//錄音模式：個人語音 / 訊息語音，決定錄音檔名的前綴規則
	public final static int PERSONAL_VOICE_MODE = 1; 
	public final static int MESSAGE_VOICE_MODE = 2; 

	/**
	 * Checked and requested as one set, so a missing grant for any of the three sends the user
	 * through the permission dialogs.
	 */
	private static String[] PERMISSIONS_AUDIO_STORAGE = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	public final static long NETWORK_TIMER_DELAY  = 33;		//自動計時器,延遲33毫秒開始
	public final static long NETWORK_TIMER_PEROID = 100;	//自動計時器,每隔100毫秒(1個單位)執行一次

	/**
	 * Full path of the latest recording; it is kept after stopping so UploadTemporaryVoice and
	 * GiveUpTemporaryVoice can act on that file later.
	 */
	public String currentVoicePath = "";
	private String path = "";
	private String fileName = "";
	
	private MediaRecorder _recorder = null;
	
	private boolean _recording = false;
	/**
	 * Tick at which the timer stops recording; -1 means the timer does nothing, either because no
	 * recording is running or because none has a timeout.
	 */
	private int _stopTick = 0;
	private int _tickCount = -1;
	private boolean _externalStorage = false;

	/**
	 * Carries the timeout across the asynchronous permission flow to the RecordStart_SyncLock call
	 * made when permission is granted.
	 */
	private int _pendingTimeoutMillis = 0;
	private int _mode = MESSAGE_VOICE_MODE;
	private boolean _autoUpload = true;
	
	private String _serverID = "";
	private String _characterID = "";
	private int _voiceKey = 0;
	
	private final Object _syncLock = new Object();

	//单例模式
	private static VoiceRecorder _instance;
	/**
	 * Creates the instance on first call; the constructor is public, and each construction starts
	 * its own timer.
	 */
	public static VoiceRecorder Instance()
	{
		if (_instance == null)
			_instance = new VoiceRecorder();
		return _instance;
	}

	public VoiceRecorder()
	{
		//判断外部存储器是否可用
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			UjLog.LogInfo("External storage get.");
			_externalStorage = true;
		}
		RunTask();
	}
	
	private void RunTask()
	{
		// A daemon timer, so it does not keep the process alive; nothing in this class cancels it.
		Timer vTimer = new Timer(true);
		TimerTask vTimerTask = new RecordTimerTask();
		vTimer.schedule(vTimerTask, NETWORK_TIMER_DELAY, NETWORK_TIMER_PEROID);	//自動計時器,延遲指定毫秒後,每100毫秒執行一次
	}
	
	//計數達到上限時自動停止錄音
	private class RecordTimerTask extends TimerTask {

		@Override
		public void run() {
			synchronized (_syncLock){
				if(_stopTick == -1) {
					return;
				}

				// Counts one tick per 100 ms until the budget is reached, and the following tick
				// stops the recording as complete; RecordStop resets _stopTick to -1, so the stop
				// happens once.
				if(_tickCount < _stopTick) {
					_tickCount++;
				}
				else if(_tickCount == _stopTick) {
					RecordStop(true);
				}
			}
		}	
	};

	public void SetRecordMode(int value){
		// Ignored while recording, so the file name and the upload choice stay fixed for the
		// recording in progress.
		if(_recording) return;
		_mode = value;
	}
	
	public void SetAutoUpload(boolean value){
		if(_recording) return;
		_autoUpload = value;
	}
	
	//錄製個人語音時需要的一些識別符
	public void SetPersonalVoiceInfo(String serverID, String characterID, int voiceKey){
		if(_recording) return;
		_serverID = serverID;
		_characterID = characterID;
		_voiceKey = voiceKey;
	}
	
	//請求麥克風權限,同意後再開始錄製
    public void CheckPermissionAndRecordStart(int timeoutMillis)
	{
		_pendingTimeoutMillis = timeoutMillis;
		// Permission requests and dialogs must run on the UI thread.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				GetRecordAudioPermission();
			}
		});
	}

    public void RecordStart_SyncLock()
    {
    	// A zero timeout sets _stopTick to -1, so only a stop or cancel call ends the recording.
    	RecordStart_SyncLock(0);
    }
    
	//開始錄音
	public void RecordStart_SyncLock(int timeoutMillis)
	{
		UjTools.SafeToast(UjTools.GetStringResource("VoiceRecord"));
		synchronized (_syncLock) 
		{	
			// A second start while recording is ignored.
			if(_recording) return;
			
			UjTools.SafeToast(UjTools.GetStringResource("VoiceRecord"));
			path = MarsMain.Instance().GetContext().getExternalFilesDir(null).toString();
			//根據錄音模式產生不同的保存文件名前綴，作出區分
			switch (_mode) {
			case PERSONAL_VOICE_MODE:
				String identifier = LoginMgr.Instance().GetPlayerID();
				// The server and character suffix is added only when both IDs are nonempty; e.g.
				// voice key 3, player P, server S and character C give 1_3_P_S_C_<millis>.m4a,
				// while message mode gives 2_P_<millis>.m4a.
				if(!_serverID.equals("") && !_characterID.equals("")){
					identifier += "_" + _serverID + "_" + _characterID;
				}
				fileName = _mode + "_" + _voiceKey + "_" + identifier + "_" + System.currentTimeMillis() + ".m4a";
				break;
			case MESSAGE_VOICE_MODE:
				fileName = _mode + "_" + LoginMgr.Instance().GetPlayerID() + "_" + System.currentTimeMillis() + ".m4a";
				break;
			default:
				// An unknown mode leaves without creating a recorder, and _recording stays false.
				return;
			}
			currentVoicePath = path + "/" + fileName;
			
			UjLog.LogInfo("Voice samplerate : "+UjTools.GetIntResource("samplerate"));
			UjLog.LogInfo("Voice bitrate : "+UjTools.GetIntResource("bitrate"));
			
			if(_recorder == null){
				// Set before prepare so that the failure paths below pass RecordStop's guard,
				// which releases the recorder and deletes the partial file.
				_recording = true;
				_recorder = new MediaRecorder();		//创建mediaRecorder对象
				_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);	//设置录音的声音来源
				_recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				_recorder.setAudioEncodingBitRate(UjTools.GetIntResource("bitrate"));      //设置录制的音频位速率
				_recorder.setAudioSamplingRate(UjTools.GetIntResource("samplerate"));      //设置录制的音频采样率
				if(timeoutMillis > 0){
					// E.g. 5000 ms gives 50 + 15 = 65 ticks, about 6.5 s, so the timer fires about
					// 1.5 s after the recorder's own maximum duration stops capture at the limit.
					_stopTick = timeoutMillis/100 + 15;	//the game gives the timeout in milliseconds
					_tickCount = 0;
					_recorder.setMaxDuration(timeoutMillis);
				}
				else{
					_stopTick = -1;
					_tickCount = 0;
				}
				_recorder.setOutputFile(currentVoicePath);     //设置录制的音频文件的输出路径
				try {
					_recorder.prepare();
					_recorder.start();   //开始录制
				} catch (IllegalStateException e) {
					e.printStackTrace();
					RecordStop(false);	// the microphone did not start: nothing records
				} catch (IOException e) {
					e.printStackTrace();
					RecordStop(false);
				}
			}
		}
	}

	public void RecordStop_SyncLock()
	{
		synchronized (_syncLock) 
		{
			RecordStop(true);
		}
	}
	
	public void RecordCancel_SyncLock()
	{
		synchronized (_syncLock) 
		{
			RecordStop(false);
		}
	}
	
	/**
	 * isComplete chooses between upload or report and deletion. All shown callers hold _syncLock.
	 */
	private void RecordStop(boolean isComplete)
	{
		// Makes repeated stops, and a timer tick after a stop, do nothing.
		if(!_recording)return;
		
		// Resetting the budget idles the timer until the next start.
		_stopTick = -1;
		_tickCount = 0;
		
		_recording = false;
		
		try{
			// If stop throws, the file is deleted and neither an upload nor a message is sent,
			// even when isComplete is true.
			_recorder.stop();
		}catch(RuntimeException e){
			//Note that a RuntimeException is intentionally thrown to the application, if no valid audio/video data has been received when stop() is called.
			//This happens if stop() is called immediately after start(). 
			//The failure lets the application take action accordingly to clean up the output file (delete the output file, for instance), since the output file is not properly constructed when this happens.
			UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
			UjLog.LogWarn("RecordStop_SyncLock : Note that a RuntimeException is intentionally thrown to the application, if no valid audio/video data has been received when stop() is called. "
					+ "This happens if stop() is called immediately after start(). "
					+ "The failure lets the application take action accordingly to clean up the output file (delete the output file, for instance),"
					+ " since the output file is not properly constructed when this happens." );
			DeleteAudioData();
			_recorder.release();
			_recorder = null;
			return;
		}
		_recorder.release();
		_recorder = null;
		if(isComplete)
		{
			// With auto-upload off, only a completion message is sent and the file stays on disk
			// for UploadTemporaryVoice or GiveUpTemporaryVoice.
			if(_autoUpload){
				DSSManager.Instance().UploadFile(path, fileName);
			}
			else{
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE, (String[]) null);
			}
		}
		else
		{
			UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
        	DeleteAudioData();
		}
	}

	//上傳臨時暫存語音檔案
	public void UploadTemporaryVoice(){
    	// Uploads the last recording only if its file still exists, so nothing is sent after a
    	// cancel or GiveUpTemporaryVoice.
    	File file = new File(currentVoicePath);
    	if(file.exists()){
    		DSSManager.Instance().UploadFile(path, fileName);
    	}
	}
	
	//放棄臨時暫存語音檔案
    public void GiveUpTemporaryVoice(){
    	DeleteAudioData();
	}
	
    //申請麥克風
    public void GetRecordAudioPermission(){
    	
    	// Runtime permissions exist from API 23; older devices start recording directly.
    	if(Build.VERSION.SDK_INT >= 23){
    		
    		// A denial offers the settings screen, and declining that shows a confirm-only dialog
    		// that sends the permission-deny message. A grant starts recording, and a cancelled
    		// request sends the user-cancel message after a confirm-only dialog.
    		PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks() {
				@Override
				public void OnDenied(String[] permission) {
					UjLog.LogInfo("GetRecordAudioPermission OnDenied");
					UjAlertDialog.Event retryEvent = new UjAlertDialog.Event(){
						public void OnConfirm() {
							PermissionManager.Instance().OpenPermissionSetting();
						}
						public void OnCancel() {
							UjAlertDialog.Event denyEvent = new UjAlertDialog.Event(){
								@Override
								public void OnConfirm() {
									MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, new String[0]);
								}
								@Override
								public void OnCancel() {}
							};
							UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoiceNeedPermission"), denyEvent, UjAlertDialog.Type.ConfirmOnly);	
						}
					};
					UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePermissionGet"), retryEvent);
				}
				@Override
				public void OnConfirm(String[] permission) {
					UjLog.LogInfo("GetRecordAudioPermission OnConfirm");
					//申請權限成功以後,才開始計時錄製
					RecordStart_SyncLock(_pendingTimeoutMillis);
					
				}
				@Override
				public void OnCancel(String[] permission) {
					UjLog.LogInfo("GetRecordAudioPermission OnCancel");
					UjAlertDialog.Event cancelEvent = new UjAlertDialog.Event(){
						@Override
						public void OnConfirm() {
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[0]);
						}
						@Override
						public void OnCancel() {}
					};
					UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoiceNeedPermission"), cancelEvent, UjAlertDialog.Type.ConfirmOnly);
				}
			};
		
			//如果還沒授權
			if(!PermissionManager.Instance().CheckPermissions(PERMISSIONS_AUDIO_STORAGE)){
				UjAlertDialog.Event settingEvent = new UjAlertDialog.Event(){
					@Override
					public void OnConfirm() {
						//申請權限詢問用戶。callbacks處理了拒絕後回調函數與授權後回調函數。
						PermissionManager.Instance().RequestPermissions(PERMISSIONS_AUDIO_STORAGE, callbacks, true);
					}
					@Override
					public void OnCancel() {
						
						UjAlertDialog.Event cancelEvent = new UjAlertDialog.Event(){
							@Override
							public void OnConfirm() {
								MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[0]);
							}
							@Override
							public void OnCancel() {}
						};
						UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoiceNeedPermission"), cancelEvent, UjAlertDialog.Type.ConfirmOnly);
					}
				};
				UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePermissionSetting"), settingEvent);
			}
			else{
				RecordStart_SyncLock(_pendingTimeoutMillis);
			}
    	}
		else{
			RecordStart_SyncLock(_pendingTimeoutMillis);
		}
    }

	//調整音量
	public void AdjustVolumeShowUI(){
			AudioManager am = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
			int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			UjLog.LogInfo("AdjustVolumeShowUI, Volume : "+am.getStreamVolume(AudioManager.STREAM_MUSIC));
		
			if(volume < 0) volume = 0;
			// Writes back the current music volume unchanged, so the level stays the same while
			// FLAG_SHOW_UI makes the system volume panel appear.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
	}
	//取最大音量
	public int GetMAXVolume(){
		AudioManager am = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
		int volumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		UjLog.LogInfo("GetMAXVolume = "+volumeMax);
		return volumeMax;
	}	
	//取現在聲音
	public int GetVolume(){
		AudioManager am = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		UjLog.LogInfo("GetVolume = "+volume);
		return volume;
	}	
	
	//設置聲音
	public void SetVolume(int number){
		// Clamps to 0..15 regardless of GetMAXVolume, e.g. 20 becomes 15 and -3 becomes 0.
		if(number < 0) number = 0;
		if(number > 15) number = 15;
		AudioManager am = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, number, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	//刪除錄音
	public void DeleteAudioData()
	{
		File file = new File(currentVoicePath);
    	// The result of delete is ignored, so a missing file is not reported.
    	file.delete();
	}
}
