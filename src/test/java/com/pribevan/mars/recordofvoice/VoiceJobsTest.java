/*
 * Tests recording, playback, volume and image upload through the MarsPlatform entry points, with
 * Robolectric's media shadows standing in for the device. Recording runs from a start call to a
 * stop, cancel or timeout. The file is then uploaded through the in-process server, which the test
 * reads back by download key. Playback downloads a key into the external files cache and reports
 * the end or an error as game messages. The helpers at the bottom answer dialogs and permission
 * requests, reach the private recorder and write the bytes that Robolectric's recorder leaves
 * empty.
 */
package com.pribevan.mars.recordofvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.common.PermissionProxyActivity;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.RealTimeVoicePlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;

public class VoiceJobsTest extends MarsTestBase {
    /**
     * grantAudioAndStorage grants all three of these at once, so tests that use it skip every
     * permission dialog.
     */
    private static final String[] AUDIO_STORAGE = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void recordingAskedForPermissionStopsAtItsTimeoutAndIsUploaded() throws Exception {
        AccountServer.Player player = loggedIn();
        // The 500 is the recording's maximum length in milliseconds, as the getMaxDuration check
        // confirms.
        MarsPlatform.RecordStart_SyncLock(500, true);
        tap(DialogInterface.BUTTON_POSITIVE);            // "open the settings to allow the microphone?"
        answerPermissionRequest(true);

        ShadowMediaRecorder mic = microphone();
        assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
        assertEquals(44100, mic.getAudioSamplingRate());
        assertEquals(96000, mic.getAudioEncodingBitRate());
        assertEquals(500, mic.getMaxDuration());
        File recording = new File(mic.getOutputPath());
        // The recording file is named "2_", then the player id, then digits, then ".m4a".
        assertTrue(recording.getName().matches("2_" + player.playerId + "_\\d+\\.m4a"));
        byte[] voice = speak(mic);

        // The reply after the "1###" prefix is the download key of the uploaded file.
        String key = await("1@@@11@@@1###").substring("1@@@11@@@1###".length());   // no stop: the timeout ends it
        assertArrayEquals(voice, server.file(key));
        // The upload carries the session key that the player received at login.
        assertEquals(player.dssKey, lastUpload().getString("DSSSession"));
        // The cache file is named after the key's last path segment. The local recording is
        // deleted once it has been uploaded.
        assertArrayEquals(voice, Files.readAllBytes(cached(key).toPath()));
        assertFalse(recording.exists());
    }

    @Test
    public void recordingRefusedWithoutPermissionOrDssKey() throws Exception {
        loggedIn();
        MarsPlatform.RecordStart_SyncLock(true);
        tap(DialogInterface.BUTTON_POSITIVE);
        answerPermissionRequest(false);
        tap(DialogInterface.BUTTON_NEGATIVE);            // "allow the microphone to record?" -> no
        tap(DialogInterface.BUTTON_POSITIVE);            // "recording needs the microphone"
        // The final notice ends with an empty message, and no recorder object is ever made.
        assertEquals("1@@@16@@@", await("1@@@16@@@"));
        assertNull(microphone());

        MarsPlatform.RecordPersonalVoiceStart_SyncLock("name", "note", 6, true);
        // Personal recording is refused with its own reason field. The value 13 here differs from
        // the 7 given below when the DSS key is missing.
        assertEquals("1@@@24@@@0###13", await("1@@@24@@@"));
        DSSManager.Instance().SetSessionKey("");         // a session whose login reply carried no DSS key
        MarsPlatform.RecordStart_SyncLock(true);
        assertEquals("1@@@11@@@0###7", await("1@@@11@@@"));
    }

    @Test
    public void cancelledRecordingIsDeletedAndNotUploaded() throws Exception {
        loggedIn();
        grantAudioAndStorage();
        MarsPlatform.RecordStart_SyncLock(true);
        idle();
        ShadowMediaRecorder mic = microphone();
        speak(mic);
        // Clearing the record means any request made after the cancel would show up in received.
        server.clearReceived();
        MarsPlatform.RecordCancel_SyncLock();
        settle(500);
        assertFalse(new File(mic.getOutputPath()).exists());
        assertTrue(server.received().isEmpty());
        // The unity list holds the game messages, and no upload result may appear in it.
        assertTrue(unity.stream().noneMatch(m -> m.startsWith("1@@@11@@@")));
    }

    @Test
    public void temporaryVoiceIsPlayedThenUploadedOrGivenUp() throws Exception {
        loggedIn();
        grantAudioAndStorage();
        // With false, stopping does not upload. It reports "1@@@25@@@" and keeps the file for
        // playing or giving up.
        MarsPlatform.RecordStart_SyncLock(false);
        idle();
        byte[] voice = speak(microphone());
        MarsPlatform.RecordStop_SyncLock();
        await("1@@@25@@@");
        String path = VoiceRecorder.Instance().currentVoicePath, name = new File(path).getName();

        // The shadow player can prepare only data sources that are registered with a duration,
        // here 2000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MarsPlatform.PlayTemporaryVoice();
        idle();
        assertTrue(MarsPlatform.IsPlayingTemporaryVoice());
        MarsPlatform.StopTemporaryVoice();
        // A stopped temporary voice is reported as finished, under its file name.
        assertEquals("1@@@12@@@" + name, await("1@@@12@@@"));
        assertFalse(MarsPlatform.IsPlayingTemporaryVoice());

        MarsPlatform.UploadTemporaryVoice();
        // Uploading later sends the kept file, and the reply carries the key after the "1###"
        // prefix.
        String key = await("1@@@11@@@1###").substring("1@@@11@@@1###".length());
        assertArrayEquals(voice, server.file(key));

        MarsPlatform.RecordStart_SyncLock(false);
        idle();
        speak(microphone());
        MarsPlatform.RecordStop_SyncLock();
        await("1@@@25@@@");
        MarsPlatform.GiveUpTemporaryVoice();
        // Giving up deletes the kept file instead of uploading it.
        assertFalse(new File(VoiceRecorder.Instance().currentVoicePath).exists());
    }

    @Test
    public void personalVoiceIsUploadedForItsSlot() throws Exception {
        AccountServer.Player player = loggedIn();
        grantAudioAndStorage();
        MarsPlatform.RecordPersonalVoiceStart_SyncLock("Greeting", "hello", 3, true);
        idle();
        ShadowMediaRecorder mic = microphone();
        // The file name carries the slot (3), the player id, the name and the note, then digits.
        assertTrue(new File(mic.getOutputPath()).getName().matches("1_3_" + player.playerId + "_Greeting_hello_\\d+\\.m4a"));
        byte[] voice = speak(mic);
        MarsPlatform.RecordStop_SyncLock();
        String reply = await("1@@@24@@@");
        // The key is cut off at a fixed prefix length. Comparing the whole reply then proves that
        // the prefix holds success and slot 3.
        String key = reply.substring("1@@@24@@@1###3###".length());
        assertEquals("1@@@24@@@1###3###" + key, reply);
        assertArrayEquals(voice, server.file(key));
    }

    @Test
    public void downloadedVoiceIsPlayedToTheEndAtTheVoiceVolume() throws Exception {
        loggedIn();
        grantAudioAndStorage();
        byte[] voice = "another player's voice".getBytes();
        // Keys take the form owner/file. The cache keeps only the part after the last slash.
        String key = "100077/5_2_100077_1700000000000.m4a";
        server.putFile(key, voice);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached(key).getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener collects each MediaPlayer shadow created, so that its channel volumes can
        // be read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A voice volume of 40 becomes 40/100, which is 0.4 on each channel.
        MarsPlatform.SetVoiceVolume(40);

        play(key);
        assertTrue(MarsPlatform.IsPlayingFile(key));
        assertArrayEquals(voice, Files.readAllBytes(cached(key).toPath()));
        assertEquals(0.4f, players.get(0).getLeftVolume(), 0.001f);
        assertEquals(0.4f, players.get(0).getRightVolume(), 0.001f);
        // Idling for the full 1500 ms duration lets the shadow player complete, which sends the
        // end message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("1@@@12@@@" + key, await("1@@@12@@@"));
        assertFalse(MarsPlatform.IsPlayingFile(key));
    }

    @Test
    public void playbackErrorIsReported() throws Exception {
        loggedIn();
        grantAudioAndStorage();
        String key = "100079/1_2_100079_1.m4a";
        server.putFile(key, "a voice the player can't decode".getBytes());
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // The error at 1000 ms has what=MEDIA_ERROR_UNKNOWN (1) and extra=MEDIA_ERROR_MALFORMED
        // (-1007), and both values appear in the message.
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached(key).getPath()), media);

        play(key);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("1@@@13@@@" + key + "###what=1###extra=-1007", await("1@@@13@@@"));
    }

    @Test
    public void aPlayerGivenAnotherClipPlaysItToItsEnd() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/a.m4a"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/b.m4a"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A VoicePlayer built directly, with no login or download, is given two clips in turn.
        VoicePlayer player = new VoicePlayer();
        player.play("/voice/a.m4a", "a");
        idle();
        player.play("/voice/b.m4a", "b");
        // At 1500 ms, clip a would have ended, but the player has moved on to b, which runs for
        // 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));  // past the end of a
        assertTrue(player.getPlayer().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The end message carries b's tag, not a's.
        assertEquals("1@@@12@@@b", await("1@@@12@@@"));
    }

    @Test
    public void aClipThatCannotBeOpenedIsReportedAsAPlaybackError() {
        ShadowMediaPlayer.addException(DataSource.toDataSource("/voice/gone.m4a"), new FileNotFoundException("/voice/gone.m4a"));
        new VoicePlayer().play("/voice/gone.m4a", "gone");
        // A FileNotFoundException on opening is reported as what=1 with extra=-1004, the value of
        // MediaPlayer.MEDIA_ERROR_IO.
        assertEquals("1@@@13@@@gone###what=1###extra=-1004", await("1@@@13@@@"));
    }

    @Test
    public void playersAreStoppedOneByOneOrAll() throws Exception {
        loggedIn();
        grantAudioAndStorage();
        String a = "100078/1_2_100078_1.m4a", b = "100078/2_2_100078_2.m4a";
        for (String key : new String[]{a, b}) {
            server.putFile(key, key.getBytes());
            // Each clip is 60000 ms long, so neither can end by itself during the test.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached(key).getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        MarsPlatform.SetEnableMultiVoicePlayer(true);
        play(a);
        play(b);
        assertTrue(MarsPlatform.IsPlayingFile(a) && MarsPlatform.IsPlayingFile(b));
        MarsPlatform.StopAllPlayingFiles();
        assertFalse(MarsPlatform.IsPlayingFile(a) || MarsPlatform.IsPlayingFile(b));
        // StopAllPlayingFiles sends one stop message per player, so the count is 2.
        assertEquals(2, unity.stream().filter(m -> m.equals("1@@@12@@@" + a) || m.equals("1@@@12@@@" + b)).count());

        MarsPlatform.SetEnableMultiVoicePlayer(false);
        play(a);                                         // from the cache now
        play(b);                                         // stops a
        assertFalse(MarsPlatform.IsPlayingFile(a));
        MarsPlatform.StopPlayingFile(b);
        assertFalse(MarsPlatform.IsPlayingFile(b));
        // The count is 4: the earlier 2, plus a stopped by b, plus b stopped directly.
        assertEquals(4, unity.stream().filter(m -> m.equals("1@@@12@@@" + a) || m.equals("1@@@12@@@" + b)).count());
    }

    @Test
    public void volumeOfTheMusicStream() {
        AudioManager audio = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The maximum is the music stream's own maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), MarsPlatform.GetMAXVolume());
        MarsPlatform.SetVolume(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, MarsPlatform.GetVolume());
        // A negative volume is raised to 0. Showing the volume UI leaves the level unchanged.
        MarsPlatform.SetVolume(-2);
        assertEquals(0, MarsPlatform.GetVolume());
        MarsPlatform.AdjustVolumeShowUI();
        assertEquals(0, MarsPlatform.GetVolume());
    }

    @Test
    public void personalAndRecentImagesAreUploaded() throws Exception {
        AccountServer.Player player = loggedIn();
        byte[] avatar = "avatar png".getBytes();
        MarsPlatform.UploadPersonalImage("PersonalImage", "128", "0", avatar);   // picture size, small or not
        String key = await("1@@@17@@@1###").substring("1@@@17@@@1###".length());
        assertArrayEquals(avatar, server.file(key));
        // The stored name is the type, then the player id, then the two size arguments:
        // PersonalImage_<id>_128_0.
        assertEquals("PersonalImage_" + player.playerId + "_128_0", lastUpload().getString("fileName"));

        // a real-time-voice host's recent image: goes to the host's information, not to 1/17
        RealTimeVoicePlatform.CheckHostInfo(player.playerId);
        // This first marks the player as a host, so the recent image is sent with that host's
        // information.
        assertEquals("10@@@1@@@" + player.playerId + "###0", await("10@@@1@@@"));
        byte[] recent = "recent png".getBytes();
        MarsPlatform.UploadRecentImage("", "", recent);
        String host = await("10@@@1@@@" + player.playerId + "###");
        key = lastUpload().getString("downloadKey");
        assertArrayEquals(recent, server.file(key));
        // The host message ends with the file part of the key, followed by the closing "\"]" of an
        // array.
        assertTrue(host.endsWith(key.substring(key.indexOf('/') + 1) + "\"]"));
    }

    @Test
    public void messageImageIsUploadedWithItsThumbnail() throws Exception {
        loggedIn();
        byte[] image = "large png".getBytes(), thumbnail = "small png".getBytes();
        MarsPlatform.UploadMessageImage(image, thumbnail);
        String[] keys = await("1@@@18@@@1###").substring("1@@@18@@@1###".length()).split("###");
        assertArrayEquals(image, server.file(keys[0]));
        assertArrayEquals(thumbnail, server.file(keys[1]));
        // The large image's key has the form digits/digits/L digits. The thumbnail's key is the
        // same with "/L" replaced by "/S".
        assertTrue(keys[0].matches("\\d+/\\d+/L\\d+") && keys[1].equals(keys[0].replace("/L", "/S")));
    }

    @Test
    public void imagesOver300KBAreRefused() throws Exception {
        loggedIn();
        server.clearReceived();
        // 300 × 1024 + 1 = 307201 bytes is one byte over the limit, so the image is refused with
        // reason 10 before any request.
        MarsPlatform.UploadPersonalImage("PersonalImage", "big", "", new byte[300 * 1024 + 1]);
        assertEquals("1@@@17@@@0###10", await("1@@@17@@@"));
        // An oversized thumbnail alone is enough to refuse the pair.
        MarsPlatform.UploadMessageImage(new byte[10], new byte[300 * 1024 + 1]);
        assertEquals("1@@@18@@@0###10", await("1@@@18@@@"));
        assertTrue(server.received().isEmpty());
    }

    // ------------------------------------------------------------------------------------------ helpers

    private AccountServer.Player loggedIn() throws Exception {
        // The session id is the second "###" field of the login message.
        return server.playerOfSession(loginAsNewPlayer().split("###")[1]);
    }

    private void grantAudioAndStorage() {
        shadowOf(activity.getApplication()).grantPermissions(AUDIO_STORAGE);
    }

    /** The user answers the system's permission request that PermissionProxyActivity makes. */
    private void answerPermissionRequest(boolean grant) {
        idle();
        // The proxy activity is started for a result. Its intent names the permissions that were
        // asked for.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        PermissionProxyActivity proxy = Robolectric.buildActivity(PermissionProxyActivity.class, request).setup().get();
        String[] asked = request.getStringArrayExtra("permissions");
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the shadow application as well makes the app's later permission checks pass.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(asked);
        // The result is delivered under request code 1, with one result for each permission asked.
        proxy.onRequestPermissionsResult(1, asked, results);
        idle();
    }

    private void tap(int button) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The device's microphone of the recording in progress (null when none). */
    private static ShadowMediaRecorder microphone() throws Exception {
        // The recorder is private, so it is read by reflection. It is null while no recording is
        // in progress.
        Field f = VoiceRecorder.class.getDeclaredField("_recorder");
        f.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) f.get(VoiceRecorder.Instance());
        return recorder == null ? null : shadowOf(recorder);
    }

    /** What the microphone records (Robolectric's recorder writes nothing itself). */
    private static byte[] speak(ShadowMediaRecorder mic) throws Exception {
        // nanoTime makes each recording's bytes unique, so a match cannot come from an earlier
        // recording.
        byte[] voice = ("voice at " + System.nanoTime()).getBytes();
        Files.write(new File(mic.getOutputPath()).toPath(), voice);
        return voice;
    }

    private void play(String key) {
        MarsPlatform.DownloadAndPlayFile(key);
        // Polls up to 500 times, 10 ms apart, until the download has finished and playback has
        // started.
        for (int i = 0; i < 500 && !MarsPlatform.IsPlayingFile(key); i++) settle(10);
    }

    private File cached(String key) {
        return new File(activity.getExternalFilesDir(DSSManager.FolderName), key.substring(key.lastIndexOf('/') + 1));
    }

    private JSONObject lastUpload() throws Exception {
        List<JSONObject> received = server.received();
        // The last request the server received, taken from its "request" object.
        return received.get(received.size() - 1).getJSONObject("request");
    }
}
