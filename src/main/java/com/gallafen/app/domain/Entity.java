package com.gallafen.app.domain;

/**
 * Base of the server objects that carry an int id.
 */
public abstract class Entity {

    public final int id;

    protected Entity(int id) {
        this.id = id;
    }
}
