package com.st.mtt.rfcommonplugin;

/**
 * Interface to send a response to device command.
 */
public interface ItfCmdRequester {
  /**
   * Set the device command result.
   * @param result Raw response to be processed.  
   */
  void setCmdResult(DeviceCmdResult result);
}
