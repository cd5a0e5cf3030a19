/*
 * Holds one frame in a byte array whose capacity is fixed at construction, along with the frame's
 * length, type and timestamp.
 */
package com.velnotra.sshare.core;

import android.util.Log;

public final class VideoBuffer {
    private byte[] buf;
	private int bufLen;
	private int frame_type;
	private int timestamp;
	private int myMaxLength;
	public VideoBuffer(int len){
		myMaxLength = len;
		buf = new byte[len];
		bufLen = 0;
	}
	public void putVideoBuffer(byte[] data,int len,int type,int timestamps){
		// An oversized frame is dropped with a warning, and the previous bytes, length, type and
		// timestamp stay as they were.
		if(len > myMaxLength){
			Log.w("VideoBuffer","length "+String.valueOf(len)+" is too long!");
			return;
		}
		bufLen = len;
		frame_type = type;
		timestamp = timestamps;
		System.arraycopy(data, 0, buf, 0, len);
	}
    /**
     * Returns the internal array itself; only the first getVideoBufLength() bytes hold the frame.
     */
    public byte[] getVideoBuffer(){
    	return buf;
    }
    public int getVideoBufLength(){
    	return bufLen;
    }
    public int getVideoBufTimestamp(){
    	return timestamp;
    }
    public void cleanBuffer(){
    	bufLen = 0;
    }
    public int getFrameType(){
    	return frame_type;
    }
}
