/*
 * Gives subclasses repeat-tolerant registration with the default EventBus. Every CodeHolder event
 * is logged and then passed, on the main thread, to an overridable onEvent.
 */
package com.zallarix.zmgamesdk.core.friend.request;

import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventBusComponent {

    /**
     * Makes repeated register2 or unregister2 calls no-ops.
     */
    private boolean registered = false;

    protected synchronized void register2() {
        if (!registered) {
            registered = true;
            EventBus.getDefault().register(this);
        }
    }

    protected synchronized void unregister2() {
        if (registered) {
            registered = false;
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(CodeHolder event) {
        Logger.info("eventBus %s receive msg: %s", this.getClass().getSimpleName(), event.toString());
        onEvent(event);
    }

    protected void onEvent(CodeHolder event) {
    }
}
