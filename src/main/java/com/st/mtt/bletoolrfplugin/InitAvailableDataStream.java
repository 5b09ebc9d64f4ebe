/*
 * Builds the fixed set of data streams the plugin publishes to the UI and hands out copies of the
 * table that holds them. The constructor creates six streams, one for each
 * EnumBLEDataStreamAvailableForUI constant and named by that constant's name(), and files each
 * under the id the stream reports. Some streams get text columns up front, while others start
 * empty. getAvailableDataStream returns a new map with the same entries, so callers can add or
 * remove keys freely while still sharing the stream objects themselves.
 */
package com.st.mtt.bletoolrfplugin;

import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InitAvailableDataStream implements ConstantsDef {
	// --------------------------------------------------------------
	// ATTRIBUT
	// --------------------------------------------------------------
	 
	private static final Logger logger = LogManager
			.getLogger(InitAvailableDataStream.class.getName());
	
	/**
	 * Keyed by each stream's getId(). HashMap.put replaces an existing entry on a duplicate key,
	 * so two streams reporting the same id would leave only the later one in the table.
	 */
	private HashMap<String,DTDataStream> dtAvailableDataStreams;

	// --------------------------------------------------------------
	// METHODS
	// --------------------------------------------------------------
	
	/**
	 * Constructor
	 */
	public InitAvailableDataStream() {

		logger.trace("BEGIN") ;
		
		// Must be created before any put below, since every stream is registered into this map as
		// soon as it is built.
		dtAvailableDataStreams  = new HashMap<String,DTDataStream>();

		// ========================================================
		// Creation of DataStream for COM PORT
		// ========================================================
		
		// create data item/data
		DTDataItem diComPortNames = new DTDataItem("List", DTDataItem.dtType.TEXT) ;
		
		// create DataStream
		DTDataStream dsComPorts = new DTDataStream(EnumBLEDataStreamAvailableForUI.AVAILABLE_COM_PORTS.name()
				, diComPortNames) ;
		
		// Add Datastream
		dtAvailableDataStreams.put(dsComPorts.getId(),dsComPorts);

		// ========================================================
		// Creation of DataStream for ACI Logs
		// Resp + Event
		// ========================================================
		
		// create data item/DataStream
		DTDataStream dsAciLog = new DTDataStream(EnumBLEDataStreamAvailableForUI.ACI_LOGS.name()) ;
		
		// The ACI log stream gets five text columns added in this order: COM PORT, Number, Time,
		// Type, Raw. These line up with the parameters of the five-argument feedAciLogDataStream
		// in ItfFeedDs.
		DTDataItem aciLogComPort = new DTDataItem("COM PORT", DTDataItem.dtType.TEXT) ;
		dsAciLog.addItem(aciLogComPort);
		
		DTDataItem aciLogNumber = new DTDataItem("Number", DTDataItem.dtType.TEXT) ;
		dsAciLog.addItem(aciLogNumber);
		
		DTDataItem aciTime = new DTDataItem("Time", DTDataItem.dtType.TEXT) ;
		dsAciLog.addItem(aciTime);
			
		DTDataItem aciType = new DTDataItem("Type", DTDataItem.dtType.TEXT) ;
		dsAciLog.addItem(aciType);
			
		DTDataItem aciRaw = new DTDataItem("Raw", DTDataItem.dtType.TEXT) ;
		dsAciLog.addItem(aciRaw);
		
		// Add Datastream
		dtAvailableDataStreams.put(dsAciLog.getId(),dsAciLog);
		
		// ========================================================
		// Creation of DataStream for Available ACICMDS
		// ========================================================
		
		// create data item/DataStream
		DTDataStream dsAvailableAciCmds = 
				new DTDataStream(EnumBLEDataStreamAvailableForUI.AVAILABLE_ACICMDS.name()) ;
		

		// A single text column, so each entry fed into this stream carries just one ACI command
		// name.
		DTDataItem diAvailableAciCmds = new DTDataItem("ACI commands name", DTDataItem.dtType.TEXT) ;
		dsAvailableAciCmds.addItem(diAvailableAciCmds);

		// Add Datastream
		dtAvailableDataStreams.put(dsAvailableAciCmds.getId(),dsAvailableAciCmds);
		
		// ========================================================
		// Creation of DataStream for ACICMD_DETAILS
		// ========================================================
		
		// create data item/DataStream
		DTDataStream dsAciCmdDetails = 
				new DTDataStream(EnumBLEDataStreamAvailableForUI.ACICMD_DETAILS.name()) ;
				
		// Add Datastream
		dtAvailableDataStreams.put(dsAciCmdDetails.getId(),dsAciCmdDetails);
		
		// ========================================================
		// Creation of DataStream for SCAN_SERVICES for Connector.
		// ========================================================
		
		// create data item/DataStream
		DTDataStream dsScanServices = 
				new DTDataStream(EnumBLEDataStreamAvailableForUI.SCAN_SERVICES.name()) ;
				
		// Add Datastream
		dtAvailableDataStreams.put(dsScanServices.getId(),dsScanServices);
		
		// ========================================================
		// Creation of DataStream for OTA_FLASH_PROGRESS for Connector.
		// ========================================================
		
		DTDataStream dsOtaFlashProgress = 
				new DTDataStream(EnumBLEDataStreamAvailableForUI.OTA_FLASH_PROGRESS.name()) ;
				
		// Add Datastream
		dtAvailableDataStreams.put(dsOtaFlashProgress.getId(),dsOtaFlashProgress);
		
		
		logger.trace("END") ;		

	} // end method constructor


	/**
	 * Method getter getAvailableDataStream
	 * 
	 * Parameter: –
	 * 
	 * Return Value: copy of dtAvailableDataStreams
	 * 
	 */
	public HashMap<String, DTDataStream> getAvailableDataStream() {
		
		logger.trace("BEGIN") ;
		
		// Starts as an empty map so the method never returns null; if the field is unset, the
		// caller gets an empty table instead.
		HashMap<String, DTDataStream> result= new HashMap<String, DTDataStream>();
		
		if(dtAvailableDataStreams != null) { 
			
			// The HashMap copy constructor copies only the key-to-stream mappings. Changing the
			// returned map leaves the held table untouched, but both maps point at the same
			// DTDataStream objects.
			result = new HashMap<String, DTDataStream>(dtAvailableDataStreams);
		}
		else {
			// Only logged; the empty map from above is still returned, so the caller cannot tell
			// this case apart from a table with no streams.
			logger.error("dtAvailableDataStreams is null");
		}
		logger.trace("END") ;
		return result ;
	} // end of method getAvailableDataStream
	
	
}
