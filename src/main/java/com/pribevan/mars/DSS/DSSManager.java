/*
 * Keeps a saved list of download keys whose voice files are cached in the app's external DSS
 * folder, plus a map from key to VoicePlayer so a file can reuse one player. DownloadAndPlayFile
 * plays a cached file when both its list entry and its file exist, and otherwise asks the voice
 * download agent for it. CheckPermissionAndPlay runs a storage-permission flow on the UI thread
 * before that call. The key list is loaded from SystemDataStore in the constructor, written back
 * after each add or removal, and trimmed oldest-first once it reaches 100 entries. Other methods
 * play or stop the recorder's current temporary file through the same player map, and two byte
 * buffers hold copies of caller-supplied data.
 */
package com.pribevan.mars.DSS;

import android.Manifest;
import android.os.Build;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemDataStore;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoicePlayer;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DSSManager extends Object
{
	/**
	 * Subfolder passed to getExternalFilesDir. Each cached file is stored there under the last
	 * path segment of its download key.
	 */
	public static final String FolderName = "DSS";
	public String currentDownloadKey = "";
	/**
	 * Storage key in SystemDataStore. The constructor appends the package name, so the entry
	 * actually used is "DownloadKeyMap" followed by the package name.
	 */
	private String DownloadKeyMap = "DownloadKeyMap";
	private String _sessionKey = "";
	/**
	 * Keys are kept in insertion order with the oldest at index 0. CheckDownloadKeyMap removes
	 * from the front, so list position doubles as age.
	 */
	private ArrayList<String> _downloadKeyList = new ArrayList<String>();
	/**
	 * When the list holds this many keys or more, CheckDownloadKeyMap removes
	 * RemoveOverdueFileCount keys from the front.
	 */
	public static final int MaxDownloadKeyMapSize = 100;
	public static final int RemoveOverdueFileCount = 10;
	/**
	 * Personal voice keys are valid from 1 up to this value inclusive; see
	 * CheckUploadVoicePersonalKey.
	 */
	public static final int MaxPersonalVoiceCount = 5;
	public static final int MaxImageSize = 307200;

	private byte[] _imageBuffer;
	private byte[] _thumbnailBuffer;
    /* 麥克風上傳(UploadFile)錯誤碼 */
	public static final int UPLOAD_ERROR_GET_DATA_MGR_FAIL = 1; // 無法取得檔案處理的Instance
	public static final int UPLOAD_ERROR_GET_DSS_PROPERTY_FAIL = 2; // 無法取得DSSProperty
	public static final int UPLOAD_ERROR_SESSION_KEY_NOT_MATCH = 3; // SessionKey與伺服器不符合
	public static final int UPLOAD_ERROR_UPLOAD_DENY = 4; // 沒有上傳機會或達到上傳上限
	public static final int UPLOAD_ERROR_CREATE_ENTITY_FAIL = 5; // 產生上傳檔案實體
	public static final int UPLOAD_ERROR_GET_ENTITY_FAIL = 6; // 取得上傳的檔案實體
	public static final int UPLOAD_ERROR_MISS_DSS_SESSION = 7; // 取得DSSSessionID
	public static final int UPLOAD_ERROR_MISS_PLAYER_ID = 8; // 取得Player ID
	public static final int UPLOAD_ERROR_MOVE_FILE_FAIL = 9; // 檔案移動時失敗
	public static final int UPLOAD_ERROR_FILE_SIZE_LIMIT = 10; // 超過限制大小
	public static final int UPLOAD_ERROR_COMBINE_DOWNLOAD_KEY_FAIL = 11;	//檔案header與downloadkey組合失敗
	public static final int UPLOAD_ERROR_NEED_HOST_PERMISSION = 12;	//沒有對方同意STATIC錄音時的上傳權限
	public static final int UPLOAD_ERROR_PERSONAL_VOICE_OUT_OF_LIMIT = 13;	//超出自訂錄音上限


	/**
	 * Created on the first call to Instance. The constructor reads MarsMain's activity, so
	 * MarsMain must already have one before that first call.
	 */
	private static DSSManager _instance = null;
	
	public static DSSManager Instance()
	{
		if (_instance == null)
		{
			_instance = new DSSManager();
		}
		return _instance;
	}
	
	/**
	 * 存放播放音樂相關
	 */
    private VoicePlayer _m4aPlayer;

	/**
	 * When false, CheckProcessorAlive stops and releases every registered player before each
	 * download-play, so one file plays at a time. When true, it only drops entries whose inner
	 * player is null.
	 */
	private boolean _enableMultiPlayer = false;
	
	public DSSManager()
	{
		_registeredPlayer.clear();
		
		DownloadKeyMap += MarsMain.Instance().GetActivity().getPackageName();
		// The saved value is a JSON array string of keys. Null means nothing is stored yet, so an
		// empty array is written to create the entry.
		String jsonDownloadKeyList = (String)SystemDataStore.getInstance().readData(DownloadKeyMap);
        if(jsonDownloadKeyList == null)
        {
            _downloadKeyList.clear();
            WriteToSystemData();
        }
        else
        {
            _downloadKeyList.clear();
            try
            {
                JSONArray _jsonDownloadKeyArray = new JSONArray(jsonDownloadKeyList);
                for(int i = 0; i < _jsonDownloadKeyArray.length(); i++)
                {
                    _downloadKeyList.add(_jsonDownloadKeyArray.getString(i));
                    UjLog.LogInfo("Check Data List => " + _jsonDownloadKeyArray.getString(i));
                }
            }
            catch (JSONException e)
            {
                _downloadKeyList.clear();
                UjLog.LogErr(this.getClass().getSimpleName() , e);
            }
        }
        // Trims a list that reached the cap during an earlier run.
        CheckDownloadKeyMap();
	}
	
	public String GetSessionKey()
	{
		return _sessionKey;
	}

	public void SetSessionKey(String sessionKey)
	{
		_sessionKey = sessionKey;
	}
	
	/**
	 * Only sends the request. _sessionKey changes only when SetSessionKey is called.
	 */
	public void RequestUploadSessionKey()
	{
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent,
											30,
											new String[] {});
	}
	
	/**
	 * Hands the path and file name to the voice upload agent and returns at once; no result is
	 * reported here.
	 */
	public void UploadFile(String path, String voiceFileName)
	{
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.VoiceUploadAgent,
                                                1,
                                                new String[] {path, voiceFileName});
	}
	
	/**
	 * Does no local bookkeeping. A key joins the cached list only through
	 * WriteDownloadKeyToKeyMap.
	 */
	public void DownloadFile(String downloadKey)
	{
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.VoiceDownloadAgent,
                                                1,
                                                new String[] {downloadKey});
	}

    public void DownloadAndPlayFile(String downloadKey)
    {
    	// In single-player mode this stops and releases every player, including one for this key.
    	// The map is then empty, so the reuse branch below is normally skipped and a new
    	// VoicePlayer is built.
    	CheckProcessorAlive();
    	if(_downloadKeyList.contains(downloadKey))
    	{
    		File file = MarsMain.Instance().GetContext().getExternalFilesDir(FolderName);
            // The file name is the text after the last '/'. For example, "a/b/c.m4a" gives
            // "c.m4a", and a key with no '/' is used whole.
            String arr[] = downloadKey.split("/");
            String fileName = arr[arr.length-1];
    		File destFile = new File(file, fileName);
    		// If the key is listed but its file is gone, the key is dropped and saved before the
    		// download is requested again.
    		if(destFile.exists())
    		{
                UjLog.LogInfo("Play from local folder");

                // Reuses the key's player only when both the map value and its inner player are
                // non-null.
                if(_registeredPlayer.containsKey(downloadKey) && _registeredPlayer.get(downloadKey) != null && _registeredPlayer.get(downloadKey).getPlayer() != null)
                {
                    _m4aPlayer = _registeredPlayer.get(downloadKey);
                    UjLog.LogInfo("Play by exist VoicePlayer");
                    // Rewinds a player that is already playing, so start replays from the
                    // beginning instead of continuing.
                    if(_m4aPlayer.getPlayer().isPlaying())
                    {
                        _m4aPlayer.getPlayer().seekTo(0);
                    }
                    _m4aPlayer.getPlayer().start();
                }
                else
                {
                    _m4aPlayer = new VoicePlayer();
                    _registeredPlayer.put(downloadKey, _m4aPlayer);
                    UjLog.LogInfo("Play by new VoicePlayer");
                    _m4aPlayer.play(destFile.getPath(), downloadKey);
                }
                // Trimming happens only here and in the constructor, not in
                // WriteDownloadKeyToKeyMap. The list can therefore grow past the cap until the
                // next cached playback.
                CheckDownloadKeyMap();
    		}
    		else
    		{
    			_downloadKeyList.remove(downloadKey);
    			WriteToSystemData();
    			DownloadFile(downloadKey);
    		}
    	}
    	else
    	{
    		DownloadFile(downloadKey);
    	}
	}
	
	/**
	 * Plays VoiceRecorder's currentVoicePath, keyed by its file name in the same map as downloads.
	 * It does not call CheckProcessorAlive, so other players keep running, and it does nothing
	 * when the file does not exist.
	 */
	public void PlayTemporaryVoice()
	{
		// Play Temporary music
		File destFile = new File(VoiceRecorder.Instance().currentVoicePath);
		if(destFile.exists())
		{
			String arr[] = VoiceRecorder.Instance().currentVoicePath.split("/");
            String fileName = arr[arr.length-1];

            if(_registeredPlayer.containsKey(fileName) && _registeredPlayer.get(fileName) != null && _registeredPlayer.get(fileName).getPlayer() != null)
            {
                _m4aPlayer = _registeredPlayer.get(fileName);
                UjLog.LogInfo("Play by exist VoicePlayer");

                if(_m4aPlayer.getPlayer().isPlaying())
                {
                    _m4aPlayer.getPlayer().seekTo(0);
                }
                _m4aPlayer.getPlayer().start();
            }
            else
            {
                _m4aPlayer = new VoicePlayer();
                _registeredPlayer.put(fileName, _m4aPlayer);
                UjLog.LogInfo("Play by new VoicePlayer");
                _m4aPlayer.play(destFile.getPath(), fileName);
            }
		}
	}
	
	/**
	 * Stops and releases the player for the current recording, and sends play-complete only if it
	 * was actually playing. The entry is then removed so the next play builds a new player. Errors
	 * are logged, not thrown.
	 */
	public void StopTemporaryVoice()
	{
		File destFile = new File(VoiceRecorder.Instance().currentVoicePath);
		if(destFile.exists())
		{
            try
            {
                String arr[] = VoiceRecorder.Instance().currentVoicePath.split("/");
                String fileName = arr[arr.length - 1];

                if (_registeredPlayer.containsKey(fileName))
                {
                    if (_registeredPlayer.get(fileName).getPlayer() != null)
                    {
                        if(_registeredPlayer.get(fileName).getPlayer().isPlaying() == true)
                        {
                            _registeredPlayer.get(fileName).getPlayer().stop();
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{fileName});
                        }
                        _registeredPlayer.get(fileName).getPlayer().release();
                    }
                    _registeredPlayer.remove(fileName);
                }
            }
            catch (Exception e)
            {
                UjLog.LogErr("[DSSManager] StopPlayingFile:" + e.getMessage());
            }
		}
	}
	
	/**
	 * Returns true only when the recording file exists, has a registered player with a non-null
	 * inner player, and that player is playing.
	 */
	public boolean IsPlayingTemporaryVoice()
	{
		File destFile = new File(VoiceRecorder.Instance().currentVoicePath);
		if(destFile.exists())
		{
			String arr[] = VoiceRecorder.Instance().currentVoicePath.split("/");
            String fileName = arr[arr.length-1];
            if(_registeredPlayer.containsKey(fileName) && _registeredPlayer.get(fileName).getPlayer() != null)
            {
                return _registeredPlayer.get(fileName).getPlayer().isPlaying();
            }
		}
		return false;
	}
	
	/**
	 * There is no duplicate check. A key added twice is stored twice, and a later remove(Object)
	 * drops only its first copy.
	 */
	public void WriteDownloadKeyToKeyMap(String key)
	{
		_downloadKeyList.add(key);
		WriteToSystemData();
	}
	
	/**
	 * Example: with 105 keys, size is at least 100, so 10 passes each take index 0, delete its
	 * file if present and remove it. That leaves 95 keys, and the list is saved once.
	 */
	private void CheckDownloadKeyMap()
	{
		// Improve system data and save key data space
		if (_downloadKeyList.size() >= MaxDownloadKeyMapSize)
		{
			// Always 10 here, since size is at least 100 inside this branch.
			int removeCount = Math.min(RemoveOverdueFileCount, _downloadKeyList.size());
			for (int i = 0; i < removeCount; i++)
			{
				String target = _downloadKeyList.get(0);

	    		File file = MarsMain.Instance().GetContext().getExternalFilesDir(FolderName);
	            String arr[] = target.split("/");
	            String fileName = arr[arr.length-1];
	    		File destFile = new File(file, fileName);
	    		if(destFile.exists())
	    		{
	    			// The delete result is not checked; the key is removed either way.
	    			destFile.delete();
	    			_downloadKeyList.remove(0);
	    		}
	    		else
	    		{
	    			_downloadKeyList.remove(0);
	    		}
			}
			WriteToSystemData();
		}
	}
	
	/**
	 * Serialises the whole list as a JSON array and overwrites the previous entry.
	 */
	private void WriteToSystemData()
	{
		JSONArray jsonObject = new JSONArray(_downloadKeyList);            
        SystemDataStore.getInstance().writeData(DownloadKeyMap, jsonObject.toString());
	}
	
	/**
	 * Copies in 1 KB chunks, overwriting dst. try-with-resources closes both streams, and any
	 * IOException propagates to the caller.
	 */
	public void CopyFile(File src, File dst) throws java.io.IOException
	{
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst))
		{
			byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0)
            {
            	out.write(buf, 0, len);
            }
		}
	}
	
	/**
	 * Set by CheckPermissionAndPlay and read by the permission callbacks, because the permission
	 * flow finishes later. A second call before the first flow completes replaces it.
	 */
	private String _tempDownloadKey;
	private static String[] PERMISSIONS_AUDIO_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,  Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private boolean _permissionConfirmed = false;
	
	/**
	 * On API 23 and up without both storage permissions, an explanatory dialog is shown and its
	 * confirm starts the system request. OnConfirm plays the file. OnDenied offers to open
	 * settings and otherwise sends PERMISSION_DENY. OnCancel shows a confirm-only notice that
	 * sends USER_CANCEL. Below API 23, or when already granted, it plays at once.
	 */
	public void GetStoragePermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks()
			{
				@Override
				public void OnDenied(String[] deniedPermissions)
				{
					UjAlertDialog.Event callback = new UjAlertDialog.Event()
					{
						@Override
						public void OnConfirm()
						{
							PermissionManager.Instance().OpenPermissionSetting();
						}

						@Override
						public void OnCancel()
						{
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, new String[]{});
						}
					};
					UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePlayPermissionGet"), callback);
				}

				@Override
				public void OnConfirm(String[] confirmedPermissions)
				{
					UjLog.LogInfo("permission request OnConfirm");
					// Reads _tempDownloadKey when the callback fires, not when it was created.
					DownloadAndPlayFile(_tempDownloadKey);
				}

				@Override
				public void OnCancel(String[] cancelPermissions)
				{
					UjLog.LogInfo("permission request OnCancel");
					_permissionConfirmed = false;
					UjAlertDialog.Event callback = new UjAlertDialog.Event()
					{
						@Override
						public void OnConfirm()
						{
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[]{});
						}

						@Override
						public void OnCancel()
						{
						}
					};
					UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePlayNeedPermission"), callback, UjAlertDialog.Type.ConfirmOnly);
				}
			};

			if (!PermissionManager.Instance().CheckPermissions(PERMISSIONS_AUDIO_STORAGE))
			{
				UjAlertDialog.Event callback = new UjAlertDialog.Event()
				{
					@Override
					public void OnConfirm()
					{
						PermissionManager.Instance().RequestPermissions(PERMISSIONS_AUDIO_STORAGE, callbacks, true);
					}

					@Override
					public void OnCancel()
					{
						// Cancelling the first dialog shows a confirm-only notice. Its confirm
						// reports the user's cancellation to the Mars agent.
						UjAlertDialog.Event ca = new UjAlertDialog.Event()
						{
							@Override
							public void OnConfirm()
							{
								MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[]{});
							}

							@Override
							public void OnCancel()
							{
							}
						};
						UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePlayNeedPermission"), ca, UjAlertDialog.Type.ConfirmOnly);
					}
				};
				UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePlayPermissionSetting"), callback);
			}
			else
			{
				DownloadAndPlayFile(_tempDownloadKey);
			}
		}
		else
		{
			DownloadAndPlayFile(_tempDownloadKey);
		}
	}
	
	/**
	 * Stores the key, then starts the flow on the UI thread, where its dialogs and permission
	 * request are shown.
	 */
	public void CheckPermissionAndPlay(String key)
	{
		_tempDownloadKey = key;

		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DSSManager.this.GetStoragePermission();
			}
		});
	}

	/**
	 * Copies the caller's array, so later changes to it do not affect the stored buffer. Null or
	 * more than 1048576 bytes (1 MB) is ignored and the previous buffer is kept. For example, a
	 * 2,000,000-byte array returns early.
	 */
	public void SetBuffer(byte[] buffer)
	{
		if(buffer == null)
		{
			return;
		}
		if(buffer.length > 1048576)
		{
			return;
		}
		_imageBuffer = new byte[buffer.length];
		System.arraycopy(buffer, 0, _imageBuffer, 0, buffer.length);
	}
	
	/**
	 * Returns the stored array itself, not a copy. It is null until SetBuffer accepts one.
	 */
	public byte[] GetBuffer()
	{
		return _imageBuffer;
	}

	/**
	 * Same null and 1048576-byte rules as SetBuffer, applied to the second buffer.
	 */
	public void SetBuffer2(byte[] buffer)
	{
		if(buffer == null)
		{
			return;
		}
		if(buffer.length > 1048576)
		{
			return;
		}
		_thumbnailBuffer = new byte[buffer.length];
		System.arraycopy(buffer, 0, _thumbnailBuffer, 0, buffer.length);
	}

	/**
	 * Returns the stored second array itself. It is null until SetBuffer2 accepts one.
	 */
	public byte[] GetBuffer2()
	{
		return _thumbnailBuffer;
	}

	/***
	 * 未啟用多播放器時停止所有播放器，否則移除已失效的播放器
	 */
	private void CheckProcessorAlive()
	{
		try
		{
			// Iterates over a copy of the keys, because StopPlayingFile and remove change the map.
			// Iterating keySet directly would throw ConcurrentModificationException.
			ArrayList<String> tempArray = new ArrayList<String>(_registeredPlayer.keySet());
			for(String key : tempArray)
			{
                if(_enableMultiPlayer == false)
                {
                    StopPlayingFile(key);
                }
                else
                {
                    // An exception on any key is caught below and ends the whole loop, leaving
                    // later keys untouched.
                    if(_registeredPlayer.containsKey(key) && _registeredPlayer.get(key).getPlayer() == null)
                    {
                        _registeredPlayer.remove(key);
                    }
                }
			}
		}
		catch (Exception e)
		{
            UjLog.LogErr("[DSSManager] CheckProcessorAlive:" + e.getMessage());
		}
	}
	
	/**
	 * Maps a download key, or a temporary file name, to its VoicePlayer. Field initializers run
	 * before the constructor body, so the map already exists there.
	 */
	private Map<String, VoicePlayer> _registeredPlayer = new HashMap<String, VoicePlayer>();

    /**
     * An unknown key does nothing. Otherwise the inner player is stopped if playing, with
     * play-complete sent for the key, then released, and the entry is removed.
     */
    public void StopPlayingFile(String key)
    {
        try
        {
            if(_registeredPlayer.containsKey(key))
            {
                if(_registeredPlayer.get(key).getPlayer() != null)
                {
                    if(_registeredPlayer.get(key).getPlayer().isPlaying() == true)
                    {
                        _registeredPlayer.get(key).getPlayer().stop();
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{key});
                    }
                    _registeredPlayer.get(key).getPlayer().release();
                }
                _registeredPlayer.remove(key);
            }
        }
        catch (Exception e)
        {
            UjLog.LogErr("[DSSManager] StopPlayingFile:" + e.getMessage());
        }
    }

    /**
     * Applies the StopPlayingFile steps to every key over a copied key set. Errors are printed to
     * the stack trace rather than to UjLog, and an exception ends the loop.
     */
    public void StopAllPlayingFiles()
    {
        try
        {
            UjLog.LogInfo("[DSSManager] StopPlayingFile list:" + _registeredPlayer.keySet());
            ArrayList<String> tempArray = new ArrayList<String>(_registeredPlayer.keySet());
            for(String key : tempArray)
            {
                if(_registeredPlayer.containsKey(key))
                {
                    if(_registeredPlayer.get(key).getPlayer() != null && _registeredPlayer.get(key) != null)
                    {
                        if (_registeredPlayer.get(key).getPlayer().isPlaying() == true)
                        {
                            _registeredPlayer.get(key).getPlayer().stop();
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{key});
                        }
                        _registeredPlayer.get(key).getPlayer().release();
                    }
                    _registeredPlayer.remove(key);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike the stop methods, this has no try block. It returns false for an unknown key or a
     * null inner player.
     */
    public boolean IsPlayingFile(String key)
    {
    	if(_registeredPlayer.containsKey(key) && _registeredPlayer.get(key).getPlayer() != null)
    	{
    		return _registeredPlayer.get(key).getPlayer().isPlaying();
    	}
    	return false;
    }

    /**
     * Takes effect at the next DownloadAndPlayFile, when CheckProcessorAlive reads it.
     */
    public void SetEnableMultiVoicePlayer(boolean isEnable)
    {
        _enableMultiPlayer = isEnable;
    }

    /**
     * Example: 0 gives false, 1 and 5 give true, and 6 gives false.
     */
    public boolean CheckUploadVoicePersonalKey(int key)
    {
        return key > 0 && key <= MaxPersonalVoiceCount;
    }
}
