/*
 * Contract for a command-set backend: version, raw command text, device-line decoding, completion
 * flag and shutdown.
 */
package com.st.mtt.rfthreadstandard.api;

import com.st.mtt.rfthreadstandard.api802154.ResponseCLI;

public interface API {

    public String getAPIVersion();
    public String getAPIRaw(String commandID);
    public ResponseCLI decodAPIResp(String eventFromDevice);
    public boolean isRespComplete();
    public void terminate();
    
}
