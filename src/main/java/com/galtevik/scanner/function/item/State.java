/*
 * Two item states, LOADING and NOT_FOUND, with ordinals 0 and 1.
 */
package com.galtevik.scanner.function.item;


public enum State {
    LOADING,
    NOT_FOUND,
}
