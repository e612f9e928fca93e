package com.zallarix.zmgamesdk.core.state;

/**
 * State 0: network down or not connected.
 */
public class NetDownState extends State {
    public NetDownState() {
        super(0, "NetDownState");
    }
}
