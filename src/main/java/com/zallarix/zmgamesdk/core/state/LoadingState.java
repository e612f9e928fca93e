package com.zallarix.zmgamesdk.core.state;

/**
 * State 2: logged in, loading the user's data.
 */
public class LoadingState extends State {
    public LoadingState() {
        super(2, "LoadingState");
    }
}
