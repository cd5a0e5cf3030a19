/*
 * Bridges SShareCore to the native sshare library. The connect, listen, send and stop calls
 * forward directly to private native methods. Playback control and received data go to an
 * AndroidVideoWindowImpl created by setVideoWindow. Each constructor calls SSLibInit at once and
 * passes the listener and queue and quality levels to native code. Until setVideoWindow runs, the
 * start, stop and apply-data calls do nothing.
 */
package com.velnotra.sshare.core;

import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;

public class SShareCoreImpl implements SShareCore {
	private final SShareCoreListener mListener;
	private String local_ip;
	private Object userData;
	private static String THIS_FILE = "SShareCoreImpl";
	private AndroidVideoWindowImpl mVideoWindow;
	
    SShareCoreImpl(SShareCoreListener eventlistener,
    		 String peer_ip,
    		 Object videoWindow,
    		 String local_ip,
    		 int quality_level) throws IOException {
    	// userData keeps the window object and is handed to SSLibInit as its surView argument.
    	this.userData = videoWindow;
		mListener = eventlistener;
		this.local_ip = local_ip;
		
		// This form passes 5 as queue_level, while the listener-only constructor passes 7.
		SSLibInit(eventlistener,
				peer_ip,
				this.userData,
				local_ip,
				5,
				quality_level);
    }

    SShareCoreImpl(SShareCoreListener eventlistener, int quality_level) throws IOException {
    	mListener = eventlistener;
    	this.userData = null;
    	// Passes the string "NULL" for the peer IP, the surface object and the local IP, with
    	// queue level 7.
    	SSLibInit(eventlistener,
				"NULL",
				"NULL",
				"NULL",
				7,
				quality_level);
    }
    
    public void android_sslib_stop() {
    	SSLibStop();
    }
    public int android_sslib_connect(String peer_ip, int peer_port, int quality_level) {
    	return SSLibConnect(peer_ip,peer_port,quality_level);
    }
    public void android_sslib_stop_share() {
    	SSLibStopShare();
    }
    public int android_sslib_send_data(int frame_type, byte[] bb, int timestamps, int size) {
    	return SSLibSendData(frame_type, bb, timestamps, size);
    }
	@Override
	public int android_sslib_listen(String local_ip, int listen_port) {
		return SSLibListen(local_ip,listen_port);
	}
	
	public void android_stop_av_engine() {
		if (mVideoWindow != null) {
			mVideoWindow.stopPlay();
		}
	}
	public void android_start_av_engine() {
		if (mVideoWindow != null) {
			mVideoWindow.startPlay();
		}
	}
	public void android_apply_receive_data(byte[] bb,int timestamps,
					int media_type, int size) {
		if (mVideoWindow != null) {
			// media_type 1 goes to the audio path. Every other value is handed to updateH264Data,
			// with 0 as its third argument.
			if (media_type == 1) {
				mVideoWindow.updateAudioData(bb, timestamps, size);
			} else {
				mVideoWindow.updateH264Data(bb,timestamps,
							0,size);
			}
		}
	}

	@Override
	public void setVideoWindow(Object surfaceView, int sur_width, int sur_height) {
        Log.d(THIS_FILE, "setVideoWindow, enter");
		// Detaches the old window's listener before replacing it; the old window's playback is not
		// stopped here.
		if (mVideoWindow != null) {
			mVideoWindow.setListener(null);
		}
		
		// The argument must be an android.view.SurfaceView, or this cast throws
		// ClassCastException.
		mVideoWindow = new AndroidVideoWindowImpl((SurfaceView)surfaceView,
				sur_width, sur_height);
		
		// Both callbacks only log; surface creation and destruction do not start or stop playback
		// here.
		mVideoWindow.setListener(new AndroidVideoWindowImpl.VideoWindowListener() {

			@Override
			public void onSurfaceDestroyed(AndroidVideoWindowImpl vw) {
				Log.d(THIS_FILE, "setVideoWindow, point 1");
			}

			@Override
			public void onSurfaceReady(AndroidVideoWindowImpl vw) {
				Log.d(THIS_FILE, "setVideoWindow, point 2");
		        Log.d(THIS_FILE, "sur_width=="+vw.sur_width+
		                "==sur_height=="+vw.sur_height);
			}
			
		});
	}
	
	@Override
	public void setRotationDegrees(int degrees) {
		// mVideoWindow is used without a null check, so setVideoWindow has to have been called
		// first.
		mVideoWindow.setRotationDegrees(degrees);
	}

    /**
     * Native entry points in the sshare library. SSLibInit receives the listener, the surface
     * object and the queue and quality levels chosen by the constructors.
     */
    private native void SSLibInit(SShareCoreListener eventListener, 
    			 String PeerIp,
    			 Object surView,
    			 String local_ip,
    			 int queue_level,
    			 int quality_level);
    private native void SSLibStop();
    private native int SSLibStopShare();
    private native int SSLibConnect(String PeerIp, int peer_port,int quality_level);
    private native int SSLibSendData(int frame_type,
    			byte[] bb, int timestamps, int length);
    private native int SSLibListen(String local_ip, int listen_port);
}
