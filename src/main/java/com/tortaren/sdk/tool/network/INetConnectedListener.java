package com.tortaren.sdk.tool.network;

/**
 * Told when network connectivity changes.
 */
public interface INetConnectedListener {

    /**
     * @param connected true when a network is connected
     */
    void onNetConnected(boolean connected);
}
