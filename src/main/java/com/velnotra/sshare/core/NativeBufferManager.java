/*
 * Keeps a ring of preallocated VideoBuffer slots shared by a producer and a consumer.
 * fillVideoBuffer copies a frame into the slot at addIndex. The consumer reads the oldest filled
 * slot through getVideoBufferIndex and getVideoBuffer, then releases it with freeVideoBufferIndex.
 * availBuf counts filled slots and changes only under the object's lock.
 */
package com.velnotra.sshare.core;

import android.util.Log;

import java.util.Vector;

public final class NativeBufferManager {
	private static String THIS_FILE = "NativeBufferManager";
	public int maxBufNumber;
	private Vector bufList;
	private int addIndex,getIndex;
	private int availBuf;
	/**
	 * Advances a ring index and wraps to zero: with maxBufNumber 4, index 3 becomes 0 and index 1
	 * becomes 2.
	 */
	private int addIndexLoop(int cur){
		if(cur+1 == maxBufNumber){
			return 0;
		}else{
			return (cur+1);
		}
	}
	public NativeBufferManager(int maxLen,int maxCount){
		maxBufNumber = maxCount;
		bufList = new Vector();
		for(int i = 0;i < maxBufNumber;i++){
			try{
				VideoBuffer videoBuffer = new VideoBuffer(maxLen);
			    bufList.add(videoBuffer);
			}catch(Exception e){
				Log.d(THIS_FILE, "NativeBufferManager, already allocate"+
				                         String.valueOf(i)+
				                         " buffer, exception: !" +
				                         Log.getStackTraceString(e));
				// If a VideoBuffer constructor throws, the ring keeps only the buffers made so
				// far: asking for 8 and failing at i=5 leaves maxBufNumber at 5.
				maxBufNumber = i;
				break;
			}
		}
	    addIndex = getIndex = availBuf = 0;
	}
	public int canFillVideoBuffer(){
		synchronized (this) {
			if(availBuf < maxBufNumber){
				return 1;
			}else{
				return 0;
			}
		}
	}
	//Get current video buffer index which holds data to consume.
	public int getVideoBufferIndex(){
		synchronized (this) {
			if(availBuf > 0){
				return getIndex;
			}else{
				return -1;
			}
		}
	}
	//Releases the oldest filled buffer; the index argument is not checked.
	public void freeVideoBufferIndex(int index){
		synchronized (this) {
			if(availBuf > 0){
				availBuf -= 1;
				getIndex = addIndexLoop(getIndex);
			}
		}
    }
	/**
	 * Passing -1, which getVideoBufferIndex returns for an empty ring, makes Vector.elementAt
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public VideoBuffer getVideoBuffer(int index){
		return (VideoBuffer)bufList.elementAt(index);
	}
	//Copies the data into the next free buffer; only the counter update is locked.
	public void fillVideoBuffer(byte[]buf,int len,int frame_type,int timestamp){
	    VideoBuffer videoBuffer = getVideoBuffer(addIndex);
	    videoBuffer.putVideoBuffer(buf, len,frame_type,timestamp);
	    // No space check is made here; canFillVideoBuffer is what reports whether a free slot
	    // exists.
	    addIndex = addIndexLoop(addIndex);
	    synchronized(this){
	        availBuf += 1;
	    }
	    return;
	}
	public int totalAvailBuf(){
		return availBuf;
	}
	public void clearAllBuf() {
		// Frees the oldest slot until availBuf reaches zero; the bytes in each buffer are left in
		// place.
		while(totalAvailBuf() > 0) {
			freeVideoBufferIndex(getVideoBufferIndex());
		}
	}
}
