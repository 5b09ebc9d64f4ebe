package com.st.mtt.bletoolaciprotocol;

/**
 * 
 * This interface is used to send ACI commands from the ACI UART layer to the upper layer which is
 * implementing the services
 *
 */
@FunctionalInterface
public interface ITFACIProtocolAPI
{
    /**
     * send ACI Command
     * 
     * @param aciCmd
     *            ACI Command
     */
    public void sendACICommand(AciCmd aciCmd);
}
