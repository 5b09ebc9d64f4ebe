package com.st.mtt.rfthreadplugin;

import com.st.mtt.datatreatmentapi.datastream.DTDataItem;
import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * this class initiates all the available data streams available for this plugin
 * 
 */
public class InitAvailableDataStream implements ConstantsDefThread {
	/** this class logger */
	private static final Logger LOGGER = LogManager
			.getLogger(InitAvailableDataStream.class.getName());

	/** Map containing all data stream */
	private HashMap<String, DTDataStream> dtAvailableDataStreams;

	/**
	 * Constructor of this class : will generates thread default DataStreams
	 * 
	 */
	public InitAvailableDataStream() {
		LOGGER.trace("BEGIN");
		dtAvailableDataStreams = new HashMap<String, DTDataStream>();

		// DataStream AVAILABLE_COM_PORTS
		DTDataItem diComPortNames = new DTDataItem("List",
				DTDataItem.dtType.TEXT);

		// This is the only stream created with an item already in place, a TEXT item named "List".
		// The other three start empty and are filled by the commands that use them.
		DTDataStream dsComPorts = new DTDataStream("AVAILABLE_COM_PORTS",
				diComPortNames);
		// The map is keyed by the stream id, so a later stream with the same id would replace this
		// one.
		dtAvailableDataStreams.put(dsComPorts.getId(), dsComPorts);

		// Adding cmd line Data Stream
		DTDataStream dsCmdLine = new DTDataStream("CMD_LINE");
		dtAvailableDataStreams.put(dsCmdLine.getId(), dsCmdLine);

		// Adding cmd list Data Stream
		DTDataStream dsCmdList = new DTDataStream("THREAD_CMD_LIST");
		dtAvailableDataStreams.put(dsCmdList.getId(), dsCmdList);
				
		// Adding cmd param Data Stream
		DTDataStream dsCmdParam = new DTDataStream("THREAD_CMD_PARAM");
		dtAvailableDataStreams.put(dsCmdParam.getId(), dsCmdParam);
				

		LOGGER.trace("END");
	}

	/**
	 * return all available data stream from this plugin : a set of thread
	 * default data streams
	 * 
	 * @return Map of data stream instances
	 * 
	 * 
	 */
	public Map<String, DTDataStream> getAvailableDataStream() {
		LOGGER.trace("BEGIN");
		// A new map is built on each call, so callers can add or remove entries without changing
		// this set. The DTDataStream objects themselves are shared, not copied.
		HashMap<String, DTDataStream> result = new HashMap<String, DTDataStream>();
		if (dtAvailableDataStreams != null) {
			result.putAll(dtAvailableDataStreams);
		} else {
			LOGGER.error("dtAvailableDataStreams is null");
		}

		LOGGER.trace("END");

		return result;
	}

}
