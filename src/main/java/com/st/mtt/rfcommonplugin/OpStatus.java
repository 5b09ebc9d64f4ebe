package com.st.mtt.rfcommonplugin;

/**
 * States of the command after queueing.
 */
public enum OpStatus {
	/** Command executed normally in the radio interface. */
  SUCCESS,
  /** Unspecified error with the command. */
  ERROR,
  /** The ID of the command is not recognized. */
  ERR_WRONG_ID,
  /** The radio is not connected. */
  ERR_NOT_CONNECTED,
  /** The interface is busy with a previous command. */
  ERR_BUSY,
  /** No command string defined. */
  ERR_NULL_CMD,
  /** Fail to open com port. */
  ERR_OPEN_PORT_FAILURE
}
