/*
 * Carries an id and type, with the fan details as its attributes.
 */
package com.briterio.login.model.model.beatswitch;

public class BeatSwitchData {
    public String id;
    public String type;

    public BeatswitchFanObject attributes;
}
