package com.st.mtt.rfcommonplugin;

import com.st.mtt.datatreatmentapi.datastream.DTDataStream;

/**
 * Interface that contains the common definitions of the SAMPLE plugin.
 */
public interface ItfCommonPlugin {
  /**
   * Fill the current DT stream with COM ports information.
   * @param dataStreamName DataTreatment Stream.
   * @return true if the stream state is Ok.
   */
  boolean feedAvailableComPortDataStream(String dataStreamName);

  /**
   * Show messages to the user interface.
   * @param dataStreamName DataTreatment Stream.
   * @param line text line to be added to the list of messages.
   */
  void streamCliToDS(String dataStreamName, String line);
  
  /**
	 * Interface with the physical radio device.
   * @return Interface of the radio device.
   */
  RfDevice getDevice();

  /**
	 * Interface with the queue information.
   * return Interface synchronization.
   */
  Object getQueueSynchro();

  /**
	 * Get the UctpStream DataTreatment pointer to the trace stream.
   * @return Pointer to DTDataStream.
   */
  DTDataStream getDataStream(String dataStreamName);
}
