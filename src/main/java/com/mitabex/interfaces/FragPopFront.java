/*
 * Single parameterless callback method, trigger_FragPopFront, for implementers to react to.
 */
package com.mitabex.interfaces;

public interface FragPopFront {
    public void trigger_FragPopFront();
}
