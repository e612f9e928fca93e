package com.zallarix.zmgamesdk.core.state;

/**
 * One state of the link to the game server, by its id.
 */
public abstract class State {
    private final int id;
    private final String name;

    protected State(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name + "(" + id + ")";
    }
}
