package com.lanravo.push;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Routes incoming push messages to the screen that handles them. Whoever receives a push posts
 * its {@link PushMessage} on {@link #PUSH_MESSAGE_BUS}; HomeActivity subscribes while it is
 * resumed.
 */
public final class PushRoutingService {

    /**
     * Bus carrying {@link PushMessage} events. Posts are delivered on the posting thread, so a
     * poster that needs the main thread must post from it.
     */
    public static final Bus PUSH_MESSAGE_BUS = new Bus(ThreadEnforcer.ANY, "lanravo-push");

    private PushRoutingService() {
    }
}
