package com.st.mtt.bletooljavafxui;

/*
 * This is an interface for the purpose of processing a script containing variables. Variables are identified by their name and
 * have an associated value
 */

public interface ScriptElement {

    //---------------------------------------------------------
    /**
     * Returns variable / loop name
     */
    public String getName();

    //---------------------------------------------------------
    /**
     * Returns variable value
     */
    public int getValue();
}
