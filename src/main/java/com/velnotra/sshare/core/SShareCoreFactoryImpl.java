/*
 * The default factory class name in SShareCoreFactory points to this class. Each createSShareCore
 * call builds a new SShareCoreImpl and wraps any IOException in SShareCoreException.
 */
package com.velnotra.sshare.core;

import android.util.Log;

import java.io.IOException;

/**
 * Implementation of the SShareCoreFactory
 */
public class SShareCoreFactoryImpl extends SShareCoreFactory {
	private static final String THIS_FILE = "SShareCoreFactoryImpl";
	
	static {
		// A load failure is only logged, so class initialisation still succeeds, and the native
		// methods of SShareCoreImpl will then throw UnsatisfiedLinkError when called.
		try {
			System.loadLibrary("sshare");
		} catch (Throwable e) {
			Log.w(THIS_FILE, "Unable to load mandatory library sshare!");
		}
	}

	@Override
	public SShareCore createSShareCore(
			SShareCoreListener eventlistener,
			String peer_ip,
			Object videoWindow,
			String local_ip,
			int quality_level)
	throws SShareCoreException {
		try {
			return new SShareCoreImpl(eventlistener,
					peer_ip,videoWindow,local_ip, 
					quality_level);
		}catch(IOException ex) {
			throw new SShareCoreException("Cannot create SShareCore", ex);
		}
	}

	@Override
	public SShareCore createSShareCore(
			SShareCoreListener eventlistener,int quality_level) throws SShareCoreException {
		try {
			return new SShareCoreImpl(eventlistener,quality_level);
		}catch(IOException ex) {
			throw new SShareCoreException("Cannot create SShareCore", ex);
		}
	}
}
