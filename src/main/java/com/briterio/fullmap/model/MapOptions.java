package com.briterio.fullmap.model;

/**
 * How the edition's map is offered; an unpublished map shows no map button and no POIs in search.
 */
public class MapOptions {
    public boolean published;
}
