package com.briterio.base.analytics;

/**
 * The device's connection, reported with each hit.
 */
public enum ConnectionStatus {
    _3G, _4G, EDGE, NONE, WIFI
}
