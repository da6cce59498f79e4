/*
 * The three results of Trigger.matchEvent: the event activates the trigger, deactivates it, or
 * does not concern it.
 */
package com.soldara.objects;

public enum TriggerMatch {
    MATCH_ACTIVATE,
    MATCH_DEACTIVATE,
    NO_MATCH
}
