package com.st.mtt.clitoolprotocol;

/**
 * A line received from the device by the {@link Cli} protocol.
 */
public class CliResp {

    private String response;    ///< received line

    /**
     * @return the received line
     */
    public String getResponse() {
        return response;
    }

    /**
     * @param response the received line to set
     */
    public void setResponse(String response) {
        this.response = response;
    }
}
