/*
 * Wraps one BeatSwitchData under the data field, adding nothing else.
 */
package com.briterio.login.model.model.beatswitch;

public class BeatSwitchFan {

    public BeatSwitchData data;

}
