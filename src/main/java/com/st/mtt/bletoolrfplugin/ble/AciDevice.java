package com.st.mtt.bletoolrfplugin.ble;

import com.st.mtt.bletoolaciprotocol.ACI;
import com.st.mtt.bletoolaciprotocol.AciCmd;
import com.st.mtt.bletoolaciprotocol.IOStreamACI;
import com.st.mtt.bletoolaciprotocol.Version;
import com.st.mtt.uart.UART;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Management of the port : open, send commands, close etc ... 
 *
 */
public class AciDevice {

	private static final Logger logger = LogManager.getLogger(AciDevice.class.getName());

	/**
	 * ComPort linked to this ACI
	 */
	private UART comPort;

	/**
	 * Handler on ACI
	 */
	private ACI aciProtocol;

	/**
	 * Device information
	 */
	private String deviceInformation;

	/**
	 * Ble stack version
	 */
	private Version bleStackVersion;

	/**
	 * Constructor
	 */
	public AciDevice() {
		logger.trace("Constructor BEGIN");
		aciProtocol = null;
		logger.trace("Constructor END");
	}

	/**
	 * Create the InputOutputStream associated to the COM port. An empty port name
	 * creates an ACI object without COM port.
	 * 
	 * @param ports : name of the comport
	 * @return {@link String}: "OK" or "Failure to open COM port"
	 */
	public String openDevice(String ports, ACIManager pluginRef) {

		IOStreamACI tmpIOStream;

		String statusOpenPort = "";
		logger.trace("Open device BEGIN on port [" + ports + "]");

		// An empty name gives an ACI with no stream, and comPort stays null. setDeviceInformation
		// relies on that null to log under the "ACI-INFO" label. The name must be non-null, since
		// isEmpty is called on it.
		if (ports.isEmpty()) {
			aciProtocol = new ACI(pluginRef, "ACI-INFO");
			logger.info("ACI-INFO object is created");
			statusOpenPort = "OK";
		} else {
			// Open the COM port
			comPort = new UART(ports);
			// When the UART fails to open, aciProtocol stays null. Later commands on this object
			// are then only logged as errors.
			if (comPort.isOpened()) {
				// Open the input/output stream on the active COM port
				tmpIOStream = new IOStreamACI(comPort, 1024);

				// Create the ACI protocol management
				aciProtocol = new ACI(tmpIOStream, pluginRef, "ACI-" + ports);
				logger.info("ACI-[" + ports + "] object is created");

				statusOpenPort = "OK";
			} else {
				logger.error("AciDevice !!!!!!!! openComPort : PORT COM : [" + ports
						+ "] its related UART cannot be opened  " + comPort.getError() + "!!!!!!");
				statusOpenPort = "Failure to open COM port";
			}
		}

		logger.trace("Open device END. Result is [" + statusOpenPort + "]");
		return statusOpenPort;
	}

	/**
	 * Close the COM port associated to an ACI object
	 * 
	 * @param port name of the of COM port
	 */
	public void closeComPort(String port) {
		logger.trace("Close com port BEGIN on port [" + port + "]");

		// Ask to stop the ACI
		aciProtocol.setStopAci();

		// Only a named port owns a UART. The ACI-INFO device opened with an empty name has no
		// comPort to close.
		if ((port != null) && (!port.isEmpty())) {
			comPort.closeComPort();
		}

		// free all created elements
		aciProtocol = null;
		comPort = null;
		logger.trace("Close com port END on port [" + port + "]");
	}

	/**
	 * Send an ACI command
	 * 
	 * @param cmd : ACI command to be sent
	 */
	public void sendACICommand(AciCmd cmd) {
		logger.trace("BEGIN");
		// aciProtocol is null until openDevice succeeds, and again after closeComPort.
		if (aciProtocol != null) {
			// Send ACI command
			logger.debug("Send ACICmd to ACI : [" + cmd.getName() + "]");
			aciProtocol.sendACICommand(cmd);
		} else {
			logger.error("aciProtocol is null ");
		}
		logger.trace("END");
	}

	/**
	 * Save the device information
	 * 
	 * @param deviceInformation : a {@link String}
	 * @param version           : an object containing ble stack information
	 */
	public void setDeviceInformation(String deviceInformation, Version version) {
		this.deviceInformation = deviceInformation;

		// A null comPort means this is the ACI-INFO device created from an empty port name.
		if (comPort == null) {
			logger.info("ACI-INFO : Device information saved - " + this.deviceInformation.replaceAll(";", " - "));
		} else {
			logger.info(comPort.getComPortName() + ": Device information saved - "
					+ this.deviceInformation.replaceAll(";", " - "));
		}

		bleStackVersion = version;

		// This needs a successfully opened device, because aciProtocol is used here without a null
		// check.
		aciProtocol.setBleStackVersion(bleStackVersion);
	}

	public Version getBleStackVersion() {
		return bleStackVersion;
	}
}
