/*
 * Plays one audio file at a time through MediaPlayer and reports results to the agent under a
 * caller-given tag. play replaces any earlier player, applies the shared volume and prepares
 * asynchronously. onPrepared then starts playback, and onCompletion releases the player and sends
 * the completion message.
 */
package com.pribevan.mars.recordofvoice;

import android.media.MediaPlayer;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener 
{
    
    /**
     * Percentage shared by every VoicePlayer and read only in play, so a change affects the next
     * clip, not one already playing.
     */
    private static int volume = 100;
    
    private MediaPlayer player = null;
    private String dataPath = "";
    private String tag = "";
    
    public MediaPlayer getPlayer() {
		return player;
	}

	public void play(String path, String key)
    {
    	dataPath = path;
    	tag = key;
    	if (this.player != null)
    		this.player.release();	// the clip still playing ends here: its completion would release the new player
        this.player = new MediaPlayer();
        
        // Maps the percentage to the 0..1 scale setVolume takes, e.g. 50 becomes 0.5f for both
        // channels.
        float mvolume=volume / 100.0f;
        player.setVolume(mvolume, mvolume);
        
        try
        {
            this.player.setDataSource(path);
        }
        catch (Exception e)
        {
        	UjLog.LogErr("VoicePlayer error => " + e.toString());
        	// Called directly, before any listener is registered, so the tag gets an error message
        	// with MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO but no completion message.
        	onError(this.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        	this.player.release();
        	this.player = null;
        	return;
        }
        this.player.setOnPreparedListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnCompletionListener(this);
        
        this.player.prepareAsync();
    }
    
    public static void setVolume(int vol) {
    	volume = vol;
    }

	@Override
	public void onPrepared(MediaPlayer player) {
		UjLog.LogInfo("VoicePlayer onPrepared");
		this.player.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		UjLog.LogInfo("VoicePlayer onError");
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_ERROR,tag,"what="+Integer.toString(what),"extra="+Integer.toString(extra));
		// Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion,
		// which releases the player and also sends the completion message.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		UjLog.LogInfo("VoicePlayer onCompletion");
		this.player.release();
		this.player = null;
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE,tag);
	}
}
