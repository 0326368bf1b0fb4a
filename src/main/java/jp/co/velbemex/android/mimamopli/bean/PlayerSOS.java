package jp.co.velbemex.android.mimamopli.bean;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

/**
 * A single player for the bundled Loud_Tone.ogg on the alarm stream. play raises that stream to
 * maximum, and stop restores the volume saved by the play that started the sound.
 */
public class PlayerSOS{
	private static PlayerSOS instance = null;
	private int curVolume = 1;
	private int maxVolume = 1;
	private int stream = 0;
	private MediaPlayer mPlayer = null;
	private AudioManager mAudioManager = null;
	private AssetFileDescriptor soundFile;

	private PlayerSOS(Context context){
		stream = AudioManager.STREAM_ALARM;
		mAudioManager = MimamoApplication.audioMan();
		curVolume = mAudioManager.getStreamVolume(stream);
		maxVolume = mAudioManager.getStreamMaxVolume(stream);

		// If opening the asset fails, soundFile stays null and setDataSource throws, which is
		// caught. play's prepare then fails, and play returns stop's result.
		if(soundFile == null){
			try {
				soundFile = context.getAssets().openFd("Loud_Tone.ogg");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if(mPlayer == null){
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(stream);
			try{
				mPlayer.setDataSource(soundFile.getFileDescriptor(), soundFile.getStartOffset(), soundFile.getLength());
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * The context is used only on the first call. Creation is not synchronized.
	 */
	public static PlayerSOS get(Context context){
		if(instance == null){
			instance = new PlayerSOS(context);
		}
		return instance;
	}

	public boolean play(boolean isLoop){
		boolean result = true;
		// This is the volume stop restores, saved only while the sound is not playing (it is at
		// maximum while it plays).
		if(!mPlayer.isPlaying()){
			curVolume = mAudioManager.getStreamVolume(stream); // get current stream alarm volume
		}
		maxVolume = mAudioManager.getStreamMaxVolume(stream); // get max value stream alarm volume
		mAudioManager.setStreamVolume(stream, maxVolume, 0); // set max volume for playing sound SOS
		try{
			// Playback is started only when not playing; a sound already playing only takes isLoop.
			if(!mPlayer.isPlaying() || !mPlayer.isLooping()){
				mPlayer.setLooping(isLoop);
				// prepare is required again after stop before start can succeed.
				if(!mPlayer.isPlaying()){
					mPlayer.prepare();
					mPlayer.start();
				}
			}
		}catch(Exception e){
			MimamoLog.exception(e);
			result = stop();
		}
		return result;
	}

	/**
	 * Returns true only when stopping threw, and false on a normal stop.
	 */
	public boolean stop(){
		boolean result = false;
		mAudioManager.setStreamVolume(stream, curVolume, 0); // turn off sound SOS, set current volume
		try{
			mPlayer.stop();
		}catch(Exception e){
			MimamoLog.exception(e);
			result = true;
		}
		return result;
	}
	
	public void setMaxVolume() {
		mAudioManager.setStreamVolume(stream, maxVolume, 0); // set max volume for playing sound SOS
	}

	public boolean isPlaying(){
		return mPlayer.isPlaying();
	}

	public boolean isLooping(){
		return mPlayer.isLooping();
	}
}
