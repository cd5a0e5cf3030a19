package com.velnotra.sshare.core;

/**
 * Receives data and status events from an {@link SShareCore}.
 * 
 */
public interface SShareCoreListener {
	
	/**
	 * Delivers received media bytes with the sender's address.
	 */
	void avDataBack(SShareCore sshareCore, byte[] bb, int timestamps, int size ,int media_type, String from_ip);
	void displayStatus(SShareCore sshareCore, int status,String from_ip);
	
}
