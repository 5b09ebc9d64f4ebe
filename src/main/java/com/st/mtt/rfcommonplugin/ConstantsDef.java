package com.st.mtt.rfcommonplugin;

/**
 * Standard constants and definitions class of SAMPLE plugin.
 */
public interface ConstantsDef {
  // Command IDs
  String CMD_NAME_GET_COM_PORTS = "GET_COM_PORTS";

  // Command Help
  String CMD_HELP_GET_COM_PORTS = "To get the list of available COM ports";

  // Command error and result messages
  String CMD_RESULT_OK = "OK";
  /**
   * CMD_RESULT_* values are passed to setResult. CMD_ERROR_* texts are the error codes used with
   * sendError or ERROR_CODE parameters.
   */
  String CMD_RESULT_ERROR = "ERROR";	

  String CMD_ERROR_NO_RESPONSE = "No response";
  String CMD_ERROR_DS_ACP = "List of COM impossible to build !";
  String CMD_ERROR_OPEN_PORT_COM_FAILED = "Failure to open COM port";
  String CMD_ERROR_VERSION_ERROR = "Version information is not correct";
  String CMD_ERROR_WRONG_COMMAND = "Command is not correct";
  String CMD_ERROR_WRONG_PARAMETER = "Parameter not correct";
  String CMD_ERROR_WRONG_FILE = "File not correct";
  String CMD_ERROR_UNDEFINED = "Error";
  String CMD_ERROR_WRONG_PORT = "Wrong port";
 
  // Data Stream IDs
  String DATASTREAM_AVAILABLE_COM_PORTS = "AVAILABLE_COM_PORTS";
  // Data Stream Item IDs
  String DATASTREAM_ITEM_AVAILABLE_COM_PORTS_LIST_STRING = "List";

  /**
   * 0x400 is 1024.
   */
  int IOSTREAM_BUFFER_SIZE = 0x400;

  // "Block names" used in logs
  String LOG_BEGIN = "BEGIN";
  String LOG_END = "END";

  // Command timeouts

  long CMD_TIMEOUT = 3000;
  /**
   * The debug timeout is 100 times the normal one.
   */
  long CMD_TIMEOUT_DEBUG = 300000;
	
}
