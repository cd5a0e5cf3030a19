/*
 * Declares the transport operations of a sharing core: connecting to or listening for a peer,
 * sending data and applying received data, starting and stopping playback, and setting the video
 * window and rotation. The integer constants name status values.
 */
package com.velnotra.sshare.core;

/**
 * Interface to do network transport jobs. 
 * 
 */
public interface SShareCore {

	int android_sslib_connect(String peer_ip, int peer_port, int quality_level);
	void android_sslib_stop();
	void android_sslib_stop_share();

	int android_sslib_send_data(int frame_type, byte[] bb, int timestamps, int size);
	void android_apply_receive_data(byte[] bb,int timestamps,
			int media_type, int size);
	void android_start_av_engine();
	void android_stop_av_engine();

	void setVideoWindow(Object surfaceView, int sur_width, int sur_height);
	
	int android_sslib_listen(String local_ip, int listen_port);

	void setRotationDegrees(int degree);
	
	public static final int SSLIB_NETWORK_READY = 0;
	public final static int SSLIB_MINUS_QUALITY = 1;
	public final static int SSLIB_PLUS_QUALITY = 2;
	public final static int SSLIB_SHARE_DISCONNECTED = 4;
	public final static int SSLIB_LISTEN_SOCK_STOP = 5;
}
