package com.briterio.base.model.model;

/**
 * The festival's playlist, part of the edition.
 */
public class Playlist {
    public MusicTrack[] tracks;
}
