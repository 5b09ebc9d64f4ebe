package com.st.mtt.bletoolrfplugin.ble;

import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.Version;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton
 *
 * Responsibility of the class.
 * <ul>
 * <li>Relationship between the COM ports and the ACI devices.</li>
 * <li>Available control functions:
 * <ul>
 * <li>Open COM port,</li>
 * <li>Close COM port,</li>
 * <li>Send ACI command,</li>
 * <li>Save device information.</li>
 * </ul>
 * </li>
 * </ul>
 *
 */
public class AciDeviceMaster {

	private static final Logger logger = LogManager.getLogger(AciDeviceMaster.class.getName());

	/**
	 * SINGLETON reference
	 */
	private static AciDeviceMaster singletonRef = null;

	/**
	 * Limit on the number of managed ACI devices
	 */
	private static final int ACI_OBJ_MAX_NB = 3;

	/**
	 * Table of managed aciDevices (only 1 DUT - 1 TESTER - 1 virtual < ACI_OBJ_MAX_NB)
	 */
	private final HashMap<String, AciDevice> aciDeviceList;


	/**
	 * Constructor
	 */
	private AciDeviceMaster() {
		logger.trace("Constructor BEGIN");

		aciDeviceList = new HashMap<>();

		logger.trace("Constructor END");
	}

	/**
	 * SINGLETON handling
	 * 
	 * @return {@link AciDeviceMaster}
	 */
	public static AciDeviceMaster getAciDeviceMaster() {

		logger.trace("Singleton BEGIN");
		// Created on the first call. There is no locking around this check.
		if (singletonRef == null) {
			singletonRef = new AciDeviceMaster();
			logger.trace("Effective creation");
		}
		logger.trace("Singleton END");
		return singletonRef;
	}

	/**
	 * Open the COM port for the connection with the Dut.
	 *
	 * test and verify if the comport is already linked with an ACI
	 * and if the number of managed ACI devices is not exceeded
	 * if the com port is faulty, is cannot be opened
	 * 
	 * @param port : name of the COM port
	 * @param aciManager : client of the aci
	 * @return {@link String} : "OK" or an error message
	 */
	public String openACI(String port, ACIManager aciManager) {

		logger.trace("BEGIN");

		String statusOpenPort = null;

		// The port name is the map key. The empty name of the ACI-INFO device is a key too, so
		// only one such device can be listed.
		if (aciDeviceList.containsKey(port)) {

			logger.error("ACIDeviceMaster !!!!!!!! openComPort : COM [" + port + "] already in list !!!!!!");
			// A duplicate is refused before any UART is created, so the device already listed
			// keeps its port.
			statusOpenPort = "ERROR";
		} else if (aciDeviceList.size() > ACI_OBJ_MAX_NB) {

			logger.error("ACIDeviceMaster !!!!!!!! openComPort : Too many ACI !!!!!!");
			statusOpenPort = "The application manages only one DUT and a unique TESTER : no more";
		} else {
			// Create new aciDevice & attempt to open it
			AciDevice newAciDevice = new AciDevice();
			// A device that fails to open is dropped here and never listed, so a later call with
			// the same name can try again.
			statusOpenPort = newAciDevice.openDevice(port, aciManager);

			// if opened, add it to the list
			if ((statusOpenPort != null) && ("OK".matches(statusOpenPort))) {

				// "OK" is matched against the status used as a pattern. Only the exact "OK" from
				// openDevice adds the device.
				aciDeviceList.put(port, newAciDevice);
			}

			logger.debug("Com Port [" + port + "] is openned");
		}
		logger.trace("END");
		return statusOpenPort;
	}

	/**
	 * Close the COM port, clear all UART references
	 * 
	 * @param port : name of the of COM port
	 */
	public void closeACI(String port) {
		logger.trace("Close ACI BEGIN on port = [" + port + "]");
		AciDevice aciDevice = aciDeviceList.get(port);
		if (aciDevice != null) {
			// The port is closed before the entry is removed. If closing throws, the entry stays
			// listed.
			aciDevice.closeComPort(port);

			// remove the aciDevice for the list
			aciDeviceList.remove(port);
		} else {
			logger.error("closeComPort :\t[" + port + "] port com not existing");
		}
		logger.trace("Close ACI END");
	}

	/**
	 * Sends an ACI command.
	 * 
	 * @param cmd  : ACI command to be sent
	 * @param port : name of the COM port to which ACI command has to be sent.
	 */
	public void sendACICommand(AciCmd cmd, String port) {

		logger.trace("BEGIN");
		// get the related aciDevice
		AciDevice aciDevice = aciDeviceList.get(port);

		// Execute the send command
		if (aciDevice != null) {
			aciDevice.sendACICommand(cmd);
		} else {
			logger.error("[" + port + "] port com not known ");
		}

		logger.trace("END");
	}

	/**
	 * Saves the device information for a given com port
	 * 
	 * @param deviceInformation : a {@link String}
	 * @param port              : the current com port
	 * @param version           : an object containing ble stack information
	 */
	public void saveDeviceInformation(String deviceInformation, String port, Version version) {
		logger.trace("BEGIN");

		// get the related aciDevice
		AciDevice aciDevice = aciDeviceList.get(port);

		// Save the device information
		if (aciDevice != null) {
			aciDevice.setDeviceInformation(deviceInformation, version);
		} else {
			logger.error("[" + port + "] port com not known ");
		}

		logger.trace("END");
	}

	/**
	 * Returns true if the current com port is an openned Ble device, false otherwise.
	 * 
	 * @param port : the port to check
	 * @return {@link Boolean}
	 */
	public boolean isBleDevice(String port) {

		// This is also true for the empty-name ACI-INFO entry, once it is open.
		return (aciDeviceList.get(port) != null);
	}

	/**
	 * Returns the list of opened aci devices
	 * 
	 * @return {@link Map}
	 */
	public Map<String, AciDevice> getAciDeviceList() {
		// This is the live map, not a copy. Changes made by callers change which devices the
		// master knows.
		return aciDeviceList;
	}
}
