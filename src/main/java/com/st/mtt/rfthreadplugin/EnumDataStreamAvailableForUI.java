/*
 * Data stream names; the last three equal ConstantsDefThread stream ids.
 */
package com.st.mtt.rfthreadplugin;

/**
 * Enumeration EnumDataStreamAvailableForUI
 *
 */
public enum EnumDataStreamAvailableForUI {
    AVAILABLE_COM_PORTS,  
    CMD_LINE,
    THREAD_CMD_LIST,
    THREAD_CMD_PARAM
}
