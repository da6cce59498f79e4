/*
 * Runnable that adds one trigger's icon to the handle; addTrigger posts it 100 ms after the window
 * was resized.
 */
package com.soldara.notifications;

import com.soldara.objects.Trigger;

class TriggerAddTask implements Runnable {
    private final SlothOverlay owner;
    private final Trigger trigger;

    TriggerAddTask(SlothOverlay owner, Trigger trigger) {
        this.owner = owner;
        this.trigger = trigger;
    }

    @Override
    public void run() {
        owner.addTriggerIcon(trigger);
    }
}
