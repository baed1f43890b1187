package com.briterio.base;

/**
 * A part of a screen that may handle the back key before its activity does.
 */
public interface BackPressHandler {

    /**
     * @return true when the back press was handled
     */
    boolean onBackPressed();
}
