package com.st.mtt.bletoolaciprotocol;

/**
 * 
 * This interface is used to send ACI Response from the upper layer implementing the services.
 * The upper layer can be a Plugin UI or the proxy UI
 *
 */
@FunctionalInterface
public interface ITFBlePluginAPI
{
    /**
     * Send ACI response
     * 
     * @param aciResp
     *            ACI Response
     */
    public void sendACIResp(AciResp aciResp);
}
