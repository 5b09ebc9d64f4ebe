/*
 * Builds the fixed catalogue of data streams the plugin can publish, and hands out copies of it.
 * The constructor fills a map, keyed by each stream's id, with two streams. The first holds a
 * single text item for the list of serial ports. The second, RX_RESULT, holds four text items for
 * reception statistics. getAvailableDataStream returns a new map with the same entries, so callers
 * can add or remove entries without changing the catalogue.
 */
package com.st.mtt.rf802154plugin;

import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InitAvailableDataStream implements ConstantsDef802154{

	private static final Logger LOGGER = LogManager.getLogger(InitAvailableDataStream.class.getName());

	
	/**
	 * Keyed by stream id; the constructor fills it once and nothing in this class changes it
	 * afterwards.
	 */
	private HashMap<String, DTDataStream> dtAvailableDataStreams;	


	public InitAvailableDataStream() {

		LOGGER.trace("BEGIN");
		dtAvailableDataStreams = new HashMap<String, DTDataStream>();



		// List of available com ports
		DTDataItem diComPortNames = new DTDataItem("List",DTDataItem.dtType.TEXT);

		DTDataStream dsComPorts = new DTDataStream("AVAILABLE_COM_PORTS", diComPortNames);
		dtAvailableDataStreams.put(dsComPorts.getId(),dsComPorts);


		// RX Result
		DTDataStream dsRxResult = new DTDataStream("RX_RESULT");
		// DtCmdStopRx writes to these item names, so renaming one here needs the same change
		// there.
		dsRxResult.addItem( new DTDataItem("RX_Last_Frame", DTDataItem.dtType.TEXT));
		dsRxResult.addItem( new DTDataItem("RX_Number_Of_Packets", DTDataItem.dtType.TEXT));
		dsRxResult.addItem( new DTDataItem("RX_RSSI", DTDataItem.dtType.TEXT));
		dsRxResult.addItem( new DTDataItem("RX_LQI", DTDataItem.dtType.TEXT));
		dtAvailableDataStreams.put(dsRxResult.getId(),dsRxResult);

		
		LOGGER.trace("END");

	}


	public Map<String, DTDataStream> getAvailableDataStream()
	{
		LOGGER.trace("BEGIN");
		HashMap<String, DTDataStream> result = new HashMap<String, DTDataStream>();

		if ( dtAvailableDataStreams != null )
		{
			result.putAll(dtAvailableDataStreams);
		}
		else
		{
			LOGGER.error("dtAvailableDataStreams is null");
		}

		LOGGER.trace("END");
		return result;

	}

}
