package com.st.mtt.rf802154plugin;

/**
 * THIS list is used to create the Object datastream
 *
 */
public enum Enum802154DataStreamAvailableForUI {

    /**
     * Names match the DATASTREAM_ ids in ConstantsDef802154.
     */
    AVAILABLE_COM_PORTS,
    RX_RESULT;
}
