package com.st.mtt.rfcommonplugin;

import com.st.mtt.datatreatmentapi.command.DTCommand;

/**
 * Interface of the dataTreatment command for SAMPLE plugin. 
 */
public interface ItfDtCmd{
   /**
	 * This method should be implemented by all dataTreatment commands:
	 * The method generates a new instance of the class.
	 * <pre><code>
	 *   public ItfDTCommand newCopy() {
	 *     return new MySampleCmd();
	 *   }
	 * </code></pre>	
   * @return Generate a new instance of the class.
   */
  ItfDtCmd newCopy();
 
   /**
   * This method should be implemented by all dataTreatment commands.
	 * This is a dataTreatment command processing method:
	 * In this case, parameter id = 1 is an acknowledgement.
   * Then, setResult is called to generate a response for the same parameter.
	 * <pre><code>
   *  public void initDtCmd(DTCommand currentDtCmd) {
   *   super.initDtCmd(currentDtCmd);
   *   // To get the value of an input parameter based on its id
   *   Parameter param = dtCmdCurrent.getParameter("1");
   *   if (param.getValue().equals("1") == true) {
   *      setResult(CMD_RESULT_OK);
   *   } else {
   *     setResult(CMD_RESULT_ERROR);
   *   }
   *  }
	 * </code></pre>	
   * @param currentDtCmd Echo command on the UI in the form of pairs.
   * @return None
   */
  void initDtCmd(DTCommand currentDtCmd);
	
  /**
   * Get the current dataTreatment command currentDtCmd.
   * @return Get the current dataTreatment command currentDtCmd.
   */  
  DTCommand getDtCmd();
	
	/**
	 * Method to set the dataTreament stream interface.
	 * @param dataStreamInterface Pointer to general plugin interface.
	 * @return None.
   */
  void setDataStreamItf(ItfCommonPlugin dataStreamInterface);
	
	/**
   * Method to get the command Id.
   * @return Get the command id.
   */
  String getId();
  
	/**
   * Method for setResult the command response at the UI. 
	 *  For the command that requires device responses, the object calls this method
   *  when it is notified of the response device. 
	 *  In case the command does not need the device response, this method can be 
   *  called, for example, for the queue management purposes. 
	 *  In this case, just call the method with CMD_RESULT_OK value.
   * @param result Response of the command (mainly for Queue management).
   */
  void setResult(String result);
  
  /**
   * Method to sendError the error code of processing the dataTreatment command for the high level.
   * @param error Error command code.
   * @return None.
   */
  void sendError(String error);
  
	/**
   * Method called when the object should reset its information.
   * This is done when an exception is forwarded to the upper layer. 
   * The object that forwards the exception is responsible for resetting 
   * its associated DTCommand.
   * @return None.
   */
  void resetObject();

	/**
   * Method for the command error code.
   * @return error code.
   */
  String getErrorCode();
}
