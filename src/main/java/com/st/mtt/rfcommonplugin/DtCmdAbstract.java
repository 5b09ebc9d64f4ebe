package com.st.mtt.rfcommonplugin;

import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.exception.DTException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** This class is a generic abstract radio command in dataTreatment: 
 */
public abstract class DtCmdAbstract implements ItfDtCmd, ConstantsDef {
  private static final Logger LOGGER = LogManager.getLogger(DtCmdAbstract.class.getName());
  /**
   * initDtCmd must run before getId, setResult or sendError, which all dereference this field.
   */
  protected DTCommand dtCmdCurrent;
  protected ItfCommonPlugin pluginItf;
  /**
   * Empty until set. resetObject restores it to empty.
   */
  protected String errorCode = "";

  protected DtCmdAbstract() {}
  
  /**
   * Method to initialize the dataTreatment command from the xml file.
   * @return None.
   * @param currentDtCmd Parameters of the dataTreatment command.
   */
	@Override
  public void initDtCmd(DTCommand currentDtCmd) {
    this.dtCmdCurrent = currentDtCmd;
  }

  /**
   * Method that returns the selected dataTreatment command.
   * @return Return the selected dataTreatment command.
   */ 
	@Override
  public DTCommand getDtCmd() {
    return this.dtCmdCurrent;
  }

	/**
   * Set the interface to the SAMPLE plugin.
   * @return None
   * @param dataStreamInterface Pointer to general plugin interface.
   */
	@Override
  public void setDataStreamItf(ItfCommonPlugin dataStreamInterface) {
    pluginItf = dataStreamInterface;
  }
	/**
   * Returns the identifier of the current command.
   * @return Get the command id.
   */
	@Override
  public String getId() {
    return dtCmdCurrent.getId();
  }
	/**
   * Method for getting the command error code.
   * @return error code.
   */
  @Override
  public String getErrorCode() {
    return errorCode;
  }

	/**
   * Method to send the result of processing the dataTreatment command for the high level.
   * @param result Response of the command (mainly for Queue management).
   * @return None.
   */
  @Override
  public void setResult(String result) {
    LOGGER.trace("setResult for [" + dtCmdCurrent.getId() + "]");
    try {
      dtCmdCurrent.setResult(result);
    } catch (DTException e) {
      LOGGER.error(dtCmdCurrent.toString() + " is not in the right level");
      // The DTException is logged and rethrown, so the caller still sees it. The same applies in
      // sendError.
      throw e;
    }
  }

  /**
   * Method to send the error code of processing the dataTreatment command for the high level.
   * @param error Error command code.
   * @return None.
   */
	@Override
  public void sendError(String error) {
    LOGGER.debug("sendError for ["+  dtCmdCurrent.getId() +"]");
    try {
      dtCmdCurrent.sendError(error);
    } catch (DTException e) {
      LOGGER.error(dtCmdCurrent.toString()+" : DtCmd is not in the expected state");
      LOGGER.error("Exception  :", e);
      throw e;
    }
  }
  /**
   * Method called when the object should reset its information.
   * This is done when an exception is forwarded to the upper layer. 
   *   The object that forwards the exception is responsible for resetting 
   *   its associated DTCommand.
   * @return None.
   */
	@Override
  public void resetObject() {
    LOGGER.trace("Reset Objects BEGIN");
    // After a reset, getId, setResult and sendError fail until initDtCmd runs again. Subclasses
    // also need setDataStreamItf again before using pluginItf.
    dtCmdCurrent = null;
    pluginItf = null;
    errorCode = "";
    LOGGER.trace("Reset Objects END");
  }
}
