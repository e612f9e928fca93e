/*
 * Hosts one lazily built AudioClient inside an Android service and exposes it to other processes
 * through the IVoiceService binder that onBind returns. Most binder methods call ensureClient,
 * which runs createClient on first use, and then pass their arguments and the engine's return
 * value through unchanged. stopCall and release act only on a client that already exists, and
 * return -1 when there is none. createClient also installs two engine listeners that rebroadcast
 * engine events, each under its own lock, to the IEngineCallback clients in callbacks and the
 * EngineState clients in exCallbacks. release and onDestroy drop the client, so the next
 * forwarding call builds a fresh one.
 */
package com.zallarix.audio.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.zallarix.audio.audioclient.AudioClient;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each binder object returned by onBind reads and writes the fields below, so every connected
 * client shares one AudioClient and the same two callback lists.
 */
public class MyService extends Service {

	private final String TAG = "ALLTAG";

	/**
	 * Remote IEngineCallback listeners added by registerCallback and removed by
	 * unregisterCallback; the VoiceEngineListener built in createClient walks this list for every
	 * engine event. RemoteCallbackList keys entries by binder and drops an entry when its process
	 * dies. The list itself is never replaced, so registrations outlive a release.
	 */
	private RemoteCallbackList<IEngineCallback> callbacks = new RemoteCallbackList<>();

	/**
	 * Serializes broadcasts over callbacks: RemoteCallbackList throws IllegalStateException if
	 * beginBroadcast is called while another pass is still open. Created in createClient and set
	 * back to null by release; each handler checks for null and runs without locking when it is
	 * absent.
	 */
	private Lock callbackLock = null;

	/**
	 * EngineState listeners for the extended engine events; filled by registerExCallback, emptied
	 * by unregisterExCallback, and read only by the VoiceEngineExListener set in createClient.
	 */
	private RemoteCallbackList<EngineState> exCallbacks = new RemoteCallbackList<EngineState>();

	/**
	 * Guards broadcasts over exCallbacks in the same way callbackLock guards callbacks; created
	 * once in createClient and not cleared by release, so later clients reuse the same lock.
	 */
	private Lock exCallbackLock = null;

	/**
	 * Null until the first forwarding binder call runs ensureClient; set back to null by release
	 * and onDestroy, after which the next such call builds a new AudioClient with new listeners.
	 */
	private AudioClient audioClient = null;

	@Override	
	public void onCreate() {
		Log.e(TAG, "MyService onCreate");
		super.onCreate();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "MyService onStartCommand");
		// START_NOT_STICKY tells the system not to recreate the service after killing it unless
		// new start intents are pending; all real work arrives through the binder.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "MyService onDestroy");
		super.onDestroy();
		
		// Stops any active call with 0 as the reserved argument and drops the reference; only the
		// binder's release path calls AudioClient.release.
		if (audioClient != null) {		
			audioClient.stopCall(0);
			audioClient = null;			
		}
	}
	
	/**
	 * Creates the client on demand, so each forwarding method below can use audioClient right
	 * after this call; createClient repeats the null check, so a call when a client already exists
	 * changes nothing.
	 */
	private void ensureClient(){
		if(audioClient == null){
			createClient();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new Stub is built for each bind, but all of them forward to the same audioClient
		// field, so a release through one connection also affects the others.
		return new IVoiceService.Stub() {

			@Override
			public int setCtrlParam(int cid, String sValue) {
				// Forwarding pattern used by the methods below: ensureClient first so audioClient
				// is set, then the engine's result goes back to the caller as is.
				ensureClient();
				return audioClient.setCtrlParam(cid, sValue);
			}

			@Override
			public String getCtrlParam(int cid, String reserved) {
				ensureClient();
				return audioClient.getCtrlParam(cid, reserved);
			}

			@Override
			public void registerCallback(IEngineCallback callback) {
				// A null callback is ignored. Registering does not need a client, so a listener
				// added before init still receives events from whichever client exists later.
				if (callback != null && callbacks != null) {
					callbacks.register(callback);
				}
			}

			@Override
			public void unregisterCallback(IEngineCallback callback) {
				// Removal matches by binder identity, so a fresh proxy for the same remote object
				// removes the entry registered earlier.
				if (callback != null && callbacks != null) {
					callbacks.unregister(callback);
				}
			}

			@Override
			public int init(AudioConfig cfg) {
                ensureClient();
                return audioClient.init(cfg);
			}

			// Chosen by the parcelable type the caller sends; AudioConfig and AudioConfigEx reach
			// different AudioClient.init overloads.
			@Override
			public int init(AudioConfigEx cfg) {
                ensureClient();
                return audioClient.init(cfg);
			}

			@Override
			public int startCall(AudioConnectInfo conf) {
				ensureClient();
				return audioClient.startCall(conf);
			}

			@Override
			public int startCall(AudioConnectInfoEx conf) {
				ensureClient();
				return audioClient.startCall(conf);
			}

			@Override
			public int pauseCall() {
				ensureClient();
				return audioClient.pauseCall();
			}

			@Override
			public int resumeCall() {
				ensureClient();
				return audioClient.resumeCall();
			}

			@Override
			public int stopCall(int reserved) {
				// Skips ensureClient: with no client there is no call to stop, so it returns -1
				// without building one. For example, stopCall right after release returns -1 and
				// leaves audioClient null.
				int iRet = -1;
				if (audioClient != null){					
					iRet = audioClient.stopCall(reserved);
					Log.d(TAG, "Service stopCall");
				}				
				return iRet;
			}
			
			@Override
			public int release() {
				// Returns -1 when no client exists. On success it clears callbackLock along with
				// audioClient; the next ensureClient makes a new lock and client, while the
				// registered callbacks and exCallbackLock stay as they are.
				int iRet = -1;
				if (audioClient != null) {
					iRet = audioClient.release();
					callbackLock = null;
					audioClient = null;
					Log.d(TAG, "Service release");
				}
				return iRet;
			}
            
			@Override
			public int enableMic(boolean enable, int reserved) {
                ensureClient();
                return audioClient.enableMic(enable, reserved);
			}

			@Override
			public int enablePlay(boolean enable, int reserved, int idx) {
                ensureClient();
                return audioClient.enablePlay(enable, reserved, idx);
			}			

			@Override
			public int adjustPlayerVol(float sdkVol, int reserved, int idx) {
                ensureClient();
                return audioClient.adjustPlayerVol(sdkVol, reserved, idx);
			}

			@Override
			public int adjustMicVol(float sdkVol, int reserved) {				
                ensureClient();
                return audioClient.adjustMicVol(sdkVol, reserved);
			}

			@Override
			public float getMicVolLevel(int reserved) {
                ensureClient();
                return audioClient.getMicVolLevel(reserved);
			}

			@Override
			public String querySpeakers(int reserved) {
                ensureClient();
                return audioClient.querySpeakers(reserved);
			}

			@Override
			public int playWav(String wav, float volume, int recycles) {
                ensureClient();
                int iRet = -1;
				// Picks the source by probing the file system: a path that exists is played from
				// disk with a null AssetManager, and anything else is passed with the service's
				// AssetManager so the name is looked up among the packaged assets. A full path to
				// an existing file takes the first branch; a name that exists only inside the
				// assets folder takes the second.
				if (new File(wav).exists()) {           
					iRet = audioClient.playWav(null, wav , volume, recycles);					
					Log.d(TAG, "play wav in normal directory");
				}else{
					iRet = audioClient.playWav(getAssets(), wav , volume, recycles);					
					Log.d(TAG, "play wav in assets directory");
				}
				return iRet;
			}

			@Override
			public int pauseWav(boolean bPause) {
                ensureClient();
                return audioClient.pauseWav(bPause);
			}
			
			@Override
			public int stopWav() {
                ensureClient();
                return audioClient.stopWav();
			}

			@Override
			public int startRecordData(float sdkVol) {
				ensureClient();
				return audioClient.startRecordData(sdkVol);
			}

			@Override
			public int stopRecordData() {
                ensureClient();
                return audioClient.stopRecordData();
			}

			@Override
			public int startRecordCall(int call, String wav, int reserved) {
                ensureClient();
                return audioClient.startRecordCall(call, wav, reserved);
			}

			@Override
			public int stopRecordCall(int reserved) {
                ensureClient();
                return audioClient.stopRecordCall(reserved);
			}

			@Override
			public int printLog(String message) {
                ensureClient();
                return audioClient.printLog(message);
			}

			
			@Override
			public int startRecordVoice(String wav, int reserved) {
                ensureClient();
                // From here on the AudioClient methods use capitalized names; each maps to the
                // lower-case binder method of the same name, with arguments in the same order.
                return audioClient.StartRecordVoice(wav, reserved);
			}

			@Override
			public int adjustRecordVoicePos(int reserved) {
                ensureClient();
                return audioClient.AdjustRecordVoicePos(reserved);
			}

			@Override
			public int getRecordVoicePos() {
                ensureClient();
                return audioClient.GetRecordVoicePos();
			}

			@Override
			public int adjustRecordVoiceMode(int mode_id, int reserved) {
                ensureClient();
                return audioClient.AdjustRecordVoiceMode(mode_id, reserved);
			}

			@Override
			public int pauseRecordVoice(int bPause) {
                ensureClient();
                return audioClient.PauseRecordVoice(bPause);
			}

			@Override
			public int stopRecordVoice() {
                ensureClient();
                return audioClient.StopRecordVoice();
			}

			@Override
			public int playVoice(String wav, int mode_id) {
                ensureClient();
                return audioClient.PlayVoice(wav, mode_id);
			}

			@Override
			public int pausePlayVoice(int bPause) {
                ensureClient();
                return audioClient.PausePlayVoice(bPause);
			}

			@Override
			public int adjustPlayVoicePos(int reserved) {
                ensureClient();
                return audioClient.AdjustPlayVoicePos(reserved);
			}

			@Override
			public int queryPlayVoice() {
                ensureClient();
                return audioClient.QueryPlayVoice();
			}

			@Override
			public int adjustPlayVolume(float play_vol, float dup_vol) {
                ensureClient();
                return audioClient.AdjustPlayVolume(play_vol, dup_vol);
			}

			@Override
			public int adjustSoundEffect(int mode_id) {
                ensureClient();
                return audioClient.AdjustSoundEffect(mode_id);
			}

			@Override
			public int stopPlayVoice() {
                ensureClient();
                return audioClient.StopPlayVoice();
			}

			@Override
			public int mixVoice(int storage_type, int contenttype, String localurl) {
                ensureClient();
                return audioClient.MixVoice(storage_type, contenttype, localurl);
			}

			@Override
			public int uploadVoice(int storage_type, String url, int format, String localurl, String bizToken) {				
                ensureClient();
                return audioClient.UploadVoice(storage_type, url, format, localurl, bizToken);
			}

			@Override
			public int downloadVoice(int storage_type, int format, String localurl) {
                ensureClient();
                return audioClient.DownloadVoice(storage_type, format, localurl);
			}
			
			////////////////////////////////////////AudioEx接口//////////////////////////////////////////////////
			
			@Override
			public void registerExCallback(EngineState callback) {
				// Same guard as registerCallback, but for EngineState listeners, which receive the
				// extended events through exCallbacks.
				if (callback != null && exCallbacks != null) {
					exCallbacks.register(callback);
				}
			}
			
			@Override
			public void unregisterExCallback(EngineState callback) {
				if (callback != null && exCallbacks != null) {
					exCallbacks.unregister(callback);
				}
			}
			
			@Override
			public int initEx(int dwWantedFreq, String sWantedCodecName, String sEnhancePath, String sWorkSpace, String implName, int bitrate, int dwWantedCodecFrames)
			{
				ensureClient();
				return audioClient.InitEx(dwWantedFreq, sWantedCodecName, sEnhancePath, sWorkSpace, implName, bitrate, dwWantedCodecFrames);
			}

			@Override
			public int releaseEx() {
				// Unlike release, this goes through ensureClient, so with no client it first
				// builds one, and audioClient stays set afterwards.
				ensureClient();
				return audioClient.ReleaseEx();
			}

			@Override
			public int setAudioMix(int mixer, int mode, int mixer_thread, String localurl) {
				ensureClient();
				return audioClient.SetAudioMix(mixer, mode, mixer_thread, localurl);
			}

			@Override
			public int getAudioMixState(int reserved) {
				ensureClient();
				return audioClient.GetAudioMixState(reserved);
			}

			@Override
			public int recordAudio(int type, int wizard_id){
				ensureClient();
				return audioClient.RecordAudio(type, wizard_id);
			}
			
			@Override
			public int isAudioRecording(){
				ensureClient();
				return audioClient.IsAudioRecording();
			}
			
			@Override
			public String stopRecordAudio(){
				ensureClient();
				return audioClient.StopRecordAudio();
			}
			
			@Override
			public int playAudio(String id, int wizard_id, String callback_id){
				ensureClient();
				return audioClient.PlayAudio(id, wizard_id, callback_id);
			}
			
			@Override
			public int pausePlayAudio(String callback_id, boolean resume){
				ensureClient();
				return audioClient.PausePlayAudio(callback_id, resume);
			}
			
			@Override
			public int stopPlayAudio(String callback_id){
				ensureClient();
				return audioClient.StopPlayAudio(callback_id);
			}
			
			@Override
			public int isAudioPlaying(String callback_id){
				ensureClient();
				return audioClient.IsAudioPlaying(callback_id);
			}
			
			@Override
			public int audioDuration(String id){
				ensureClient();
				return audioClient.AudioDuration(id);
			}
			
			@Override
			public int getAudioPlayPos(String callback_id){
				ensureClient();
				return audioClient.GetAudioPlayPos(callback_id);
			}
			
			@Override
			public int setAudioPlayPos(String callback_id, int pos){
				ensureClient();
				return audioClient.SetAudioPlayPos(callback_id, pos);
			}
			
			@Override
			public float playAudioVolume(String callback_id, int reserved){
				ensureClient();
				return audioClient.PlayAudioVolume(callback_id, reserved);
			}
			
			@Override
			public float recordAudioVolume(int reserved){
				ensureClient();
				return audioClient.RecordAudioVolume(reserved);
			}
			
			@Override
			public int recordAndPlay(){
				ensureClient();
				return audioClient.RecordAndPlay();
			}
			
			@Override
			public int stopRecordPlay(){
				ensureClient();
				return audioClient.StopRecordPlay();
			}
			
			@Override
			public int isAudioRecordAndPlaying(){
				ensureClient();
				return audioClient.IsAudioRecordAndPlaying();
			}
			
			@Override
			public int playAudioFromFile(String file_path, int reserved){
				ensureClient();
				return audioClient.PlayAudioFromFile(file_path, reserved);
			}
			
			@Override
			public int uploadAudio(int type, String id, int reserved1, String reserved2, String reserved3){
				ensureClient();
				return audioClient.UploadAudio( type,  id,  reserved1,  reserved2,  reserved3);
			}
			
			@Override
			public int downloadAudio(int type, int reserved, String id){
				ensureClient();
				return audioClient.DownloadAudio(type, reserved, id);
			}
			
			@Override
			public int adjustAudioRecordVol(float sdkVol){
				ensureClient();
				return audioClient.AdjustAudioRecordVol(sdkVol);
			}
			
			@Override
			public int adjustAudioPlayVol(float sdkVol){
				ensureClient();
				return audioClient.AdjustAudioPlayVol(sdkVol);
			}
			
			@Override
			public int convertDyaFormat(String file_path , int type, String dest,  int sample_rate,  int channel){
				ensureClient();
				return 	audioClient.ConvertDyaFormat( file_path ,  type,  dest,   sample_rate,   channel);
			}
		};
	}

	private void createClient(){
		// The locks are made before the client so the listeners installed below see them set; both
		// are non-fair ReentrantLocks.
		if (audioClient == null) {

			if (callbackLock == null) {
				callbackLock = new ReentrantLock(false);
			}
			
			if (exCallbackLock == null) {
				exCallbackLock = new ReentrantLock(false);
			}

			// The service itself is passed as the context, and both listeners are attached
			// straight after construction.
			audioClient = new AudioClient(this);

			// Forwards every engine event to all registered remote callbacks
			audioClient.setVoiceEngineListener(new com.zallarix.audio.audioclient.VoiceEngineListener() {
				@Override
				public void onError(int type, int error_Code) {
					// Every handler in this listener follows the same steps: take callbackLock if
					// present, open a broadcast, call the mapped method on each registered
					// callback, close the broadcast in the inner finally, and release the lock in
					// the outer finally. Any exception, such as a RemoteException from a dead
					// client, ends the loop and is only logged, so callbacks after it in that pass
					// miss this event.
					if (callbacks != null) {
						
						if( callbackLock != null ){
							callbackLock.lock();
						}
						
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Engine errors reach clients as onAuthResult, with type and
									// code unchanged.
									callbacks.getBroadcastItem(i).onAuthResult(type, error_Code);
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();	
							}								
						}
					}
				}

				@Override
				public void onProgress(int type, int percent, int file_id) {
					if (callbacks != null) { 
						
						if( callbackLock != null ){
							callbackLock.lock();  
						}
						
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Progress reports reach clients as onCallInfo; percent and
									// file_id keep their order.
									callbacks.getBroadcastItem(i).onCallInfo(type, percent,
											file_id);
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();	
							}								
						}
					}
				}

				@Override
				public void onPercent(int type, int percent) {
					if (callbacks != null) {
						
						if( callbackLock != null ){
							callbackLock.lock();
						}
						
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// onPercent is delivered to clients as onDeviceStatus with
									// both values unchanged.
									callbacks.getBroadcastItem(i)
											.onDeviceStatus(type, percent);
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();	
							}								
						}
					}
				}

				@Override
				public void onNetStatus(int type, int net_used, int jitter_buffer,
						int avsync_delay, String ip_addr, String remote_name) {
					if (callbacks != null) {
						
						if( callbackLock != null ){
							callbackLock.lock();
						}
						
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Network status reaches clients as onPeerInfo, carrying all
									// six values, including the two strings, in their original
									// order.
									callbacks.getBroadcastItem(i).onPeerInfo(type,
											net_used, jitter_buffer, avsync_delay,
											ip_addr, remote_name);
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();	
							}								
						}
					}
				}

				@Override
				public void onMessage(String msg) {
					if (callbacks != null) {
						
						if( callbackLock != null ){
							callbackLock.lock();
						}
						
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Text messages reach clients as onText.
									callbacks.getBroadcastItem(i).onText(msg);
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();	
							}								
						}
					}
				}

				@Override
				public void onSpeakers(int type, int[] list, int[] volume_1024,
						int speaker_num) {
					if (callbacks != null) {
						
						if( callbackLock != null ){
							callbackLock.lock();
						}
						
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Speaker lists reach clients as onIndexData; both arrays and
									// the count are handed over together, and the binder layer
									// marshals them for each client.
									callbacks.getBroadcastItem(i).onIndexData(type, list,
											volume_1024, speaker_num);
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();	
							}								
						}
					}
				}

				@Override
				public void onMicVolume(int type, int vol, int max_vol, float gain) {
					if (callbacks != null) {
						
						if( callbackLock != null ){
							callbackLock.lock();
						}
						
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Mic volume reaches clients as onLevel, with the level, its
									// maximum and the float gain.
									callbacks.getBroadcastItem(i).onLevel(type, vol,
											max_vol, gain);
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();	
							}								
						}
					}
				}

				@Override
				public void onSpeakerVolumes(int event_id, int[] list, float[] volume,
						int speaker_num) {
					if (callbacks != null) {
						
						if( callbackLock != null ){
							callbackLock.lock();
						}
						
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Per-speaker volumes reach clients as onSpectrum; unlike
									// onSpeakers, the volumes here are floats.
									callbacks.getBroadcastItem(i).onSpectrum(event_id, list,
											volume, speaker_num);
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();	
							}								
						}
					}
				}

				@Override
				public void onPcmData(byte[] pcm_buf, int pcm_buf_size) {
					if (callbacks != null) {
						
						if( callbackLock != null ){
							callbackLock.lock();
						}
						
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Raw PCM buffers reach clients as onRawData, with the buffer
									// and its size passed together.
									callbacks.getBroadcastItem(i).onRawData(pcm_buf,
											pcm_buf_size);
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();	
							}								
						}
					}
				}

				@Override
				public void onPlayerEvent( int event_id, byte[] player_id, int result, int len ) 
				{
					if (callbacks != null) {
						
						if( callbackLock != null ){
							callbackLock.lock();
						}
						
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Player events reach clients through their onPcmData method,
									// not through onRawData; player_id travels as a byte array
									// with result and len.
									callbacks.getBroadcastItem(i).onPcmData(event_id, player_id ,result,len );
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();	
							}								
						}
					}	
				}
				
				@Override
				public void onPlayStatus(int play_type, int play_status) {
					if (callbacks != null) {
						
						if( callbackLock != null ){
							callbackLock.lock();
						}
						
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Play status reaches clients as onDeviceEvent, with play_type
									// and play_status in that order.
									callbacks.getBroadcastItem(i).onDeviceEvent(
											play_type, play_status);
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();	
							}								
						}
					}
				}
				
				@Override
				public void onVoiceData(int listener_pcm_ok, int voice_len, byte[] voice_buf, int init_flag ) {
					if (callbacks != null) {
						if( callbackLock != null ){
							callbackLock.lock();
						}
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Voice data reaches clients as onAudioData, with the four
									// values in their original order.
									callbacks.getBroadcastItem(i).onAudioData( listener_pcm_ok, voice_len, voice_buf, init_flag );
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();	
							}								
						}
					}
				}
				
				@Override
				public void onEvent(int event_id) {
					if (callbacks != null) {
						if( callbackLock != null ){
							callbackLock.lock();
						}
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Every event id is sent to clients as onCallEnded, whatever
									// the id is.
									callbacks.getBroadcastItem(i).onCallEnded(event_id);
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();
							}
						}
					}
				}
				
				@Override
				public void onEventData(int event_id, int param1, int param2, String data) {
					if (callbacks != null) {
						if( callbackLock != null ){
							callbackLock.lock();
						}
						try {
							int num = callbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Event data reaches clients through their onError method,
									// with the id, both parameters and the string.
									callbacks.getBroadcastItem(i).onError(event_id, param1, param2, data);
								}
							} finally {
								callbacks.finishBroadcast();
							}
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}finally{
							if( callbackLock != null ){
								callbackLock.unlock();
							}
						}
					}
				}
				
			});

            //实时语音监听
			audioClient.setVoiceEngineExListener(new com.zallarix.audio.audioex.VoiceEngineExListener() {
				
				// Uses the same broadcast steps as the handlers above, but over exCallbacks under
				// exCallbackLock. Only RemoteException is caught: it is printed and ends the loop,
				// while any other exception leaves the handler once the lock is released.
				@Override
				public void onExEvent(final int event_id, final int evt_priv_data, final byte[] data, final int nLens){
					if (exCallbacks != null) {						
						if( exCallbackLock != null ){
							exCallbackLock.lock();
						}
						
						try {
							int num = exCallbacks.beginBroadcast();
							try {
								for (int i = 0; i < num; ++i) {
									// Arguments pass through unchanged; data and nLens go
									// together, so clients get the length the engine reported.
									exCallbacks.getBroadcastItem(i).onExEvent(event_id, evt_priv_data, data, nLens);
								}
							} finally {
								exCallbacks.finishBroadcast();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						finally{
							if( exCallbackLock != null ){
								exCallbackLock.unlock();	
							}								
						}
					}
				}
			});
			
			// Logged only when a new client was built, since this line sits inside the null check.
			Log.d(TAG, "Service init audioclient");
		}
	}


}
