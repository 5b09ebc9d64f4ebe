package com.st.mtt.bletoolrfplugin;

/*
The name of each entry is the key of the corresponding data stream.
*/


public enum  EnumBLEDataStreamAvailableForUI  {
	 
	 /**
	  * The name() of each constant is used as the data stream key. Renaming a constant changes the
	  * key the UI must ask for.
	  */
	 AVAILABLE_COM_PORTS,
	 ACI_LOGS,
	 AVAILABLE_ACICMDS,
	 ACICMD_DETAILS,
	 SCAN_SERVICES,
	 OTA_FLASH_PROGRESS
	 ;
}
