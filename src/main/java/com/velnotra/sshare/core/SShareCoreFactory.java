package com.velnotra.sshare.core;

/**
 * Entry point of the SShareCore project.
 * 
 */
public abstract class SShareCoreFactory {

	/**
	 * The core factory instance.
	 */
	static SShareCoreFactory theCoreFactory;

	/**
	 * The factory fully qualified name classname.
	 */
	private static String factoryName = "com.velnotra.sshare.core.SShareCoreFactoryImpl";


	/**
	 * Set the SShareCore factory class we are going to use.
	 * 
	 * 
	 * @param className Fully qualified name classname of the factory to use
	 */
	public static void setFactoryClassName(String className) {
		// Takes effect only on the next instance call after the current factory is cleared.
		factoryName = className;
	}
	

	/**
	 * Singleton access method.
	 * 
	 * @return The SShareCoreFactory to use to create base objects
	 */
	public final synchronized static SShareCoreFactory instance() {
		// On failure the error is only printed and null is returned, so callers must check the
		// result.
		try {
			if(theCoreFactory == null) {
				theCoreFactory = (SShareCoreFactory) Class.forName(
					factoryName
					).newInstance();
			}
		} catch (Exception ex) {
			System.err.println("Cannot instanciate factory [" 
					+ factoryName + "]");
		}
		
		return theCoreFactory;
	}
	
	/**
	 * Clear the factory to be able to switch to another one. The next call to
	 * instance will trigger a factory canonical creation according to the
	 * current factory fully qualified name.
	 */
	public void clearSShareCoreFactory() {
		// Clears the shared static instance, not just this object.
		theCoreFactory = null;
	}

	/**
	 * Create a base SShareCore without a video window.
	 * 
	 * @return the created base SShareCore.
	 * @throws SShareCoreException if the core cannot be created.
	 */
	public abstract SShareCore createSShareCore(SShareCoreListener eventlistener,int quality_level)
	throws SShareCoreException;
	
	/**
	 * Creates a core bound to a peer, a video window and a local address.
	 */
	public abstract SShareCore createSShareCore(
			SShareCoreListener eventlistener,
			String peer_ip,
			Object videoWindow,
			String local_ip,
			int quality_level)
	throws SShareCoreException;
}
