/*
 * Callback that IOStream hands each extracted frame to, one call per frame.
 */
package com.st.mtt.uart;

@FunctionalInterface
public interface ITFIOStream {

    void sendToClient(IOStreamResponse response);
}
