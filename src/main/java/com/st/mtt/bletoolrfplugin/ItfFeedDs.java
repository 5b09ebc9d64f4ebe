/*
 * Groups one feed method per data stream, with two overloads for the ACI log stream, plus a getter
 * for the BLE stack version. Most feeds return a boolean, while the scan-services and OTA-progress
 * feeds return nothing.
 */
package com.st.mtt.bletoolrfplugin;

import com.st.mtt.bletoolaciprotocol.AciResp;
import com.st.mtt.bletoolaciprotocol.Version;

/**
 * Interface to feed the data streams with data coming asynchronously from COM ports.
 */
public interface ItfFeedDs {

	boolean feedAciLogDataStream(String comPortName, String number,
			String time, String type, AciResp aciResp);

	boolean feedAciLogDataStream(final String comPort, final String initialType, final AciResp aciResp);

	boolean feedAvailableComPortDataStream(String string);

	boolean feedAciCmdDetailsStream(AciResp aciInfoResp);

	void feedScanServicesDataStream(String deviceName);

	void feedOtaFlashProgressDataStream(String progress);

	boolean dtFeedAvailAciCmdsDataStream(String commandName, Version version);

	Version getBLEStackVersion();

}
