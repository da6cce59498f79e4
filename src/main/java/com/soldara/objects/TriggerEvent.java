/*
 * One system event to test against triggers: its type, the positional args compared with a
 * trigger's filters, and whether it activates or deactivates.
 */
package com.soldara.objects;

public class TriggerEvent {
    public final int type;
    public boolean active;
    public String[] args;

    /**
     * Leaves args null and active false; args must be set before matchEvent runs against a trigger
     * that has filters.
     */
    public TriggerEvent(int type) {
        this.type = type;
    }

    public TriggerEvent(int type, String[] args, boolean active) {
        this.type = type;
        this.args = args;
        this.active = active;
    }

}
