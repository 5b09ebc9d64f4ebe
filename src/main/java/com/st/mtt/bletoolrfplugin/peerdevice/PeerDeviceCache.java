package com.st.mtt.bletoolrfplugin.peerdevice;

import java.util.HashMap;

public class PeerDeviceCache {
	
	/**
	 * Devices are keyed by address, so adding a device with a known address replaces the earlier
	 * entry.
	 */
	HashMap<String, PeerDevice> deviceList = new HashMap<String, PeerDevice>();
	
    /**
     * Instantiates a new peer device cache.
     */
    private PeerDeviceCache(){
    }

    /**
     * Gets the single instance of PeerDeviceCache.
     *
     * @return single instance of PeerDeviceCache
     */
    public static PeerDeviceCache getInstance() {
	    return PeerDeviceCacheHolder.INSTANCE;
	}
	
    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialisation creates it only once.
     */
    private static class PeerDeviceCacheHolder {

        /** The Constant INSTANCE. */
        private static final PeerDeviceCache INSTANCE = new PeerDeviceCache();
    }
    
	public void addDevice(PeerDevice newDevice){
		this.deviceList.put(newDevice.getAddress(), newDevice);
	}
	
	public PeerDevice getDevice(String macAdress){
		return  this.deviceList.get(macAdress);
	}
	
	public void flushCache(){
		this.deviceList.clear();
	}
}
