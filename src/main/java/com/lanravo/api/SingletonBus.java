package com.lanravo.api;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's one event bus (Otto, any thread). While paused, posted events are queued and
 * delivered in order when the bus is unpaused.
 */
public enum SingletonBus {
    INSTANCE;

    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    private final List<Object> mQueued = new ArrayList<>();
    private boolean mPaused;

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    /**
     * Delivers the event to the subscribers now, or queues it while the bus is paused.
     */
    public void post(Object event) {
        synchronized (this) {
            if (mPaused) {
                mQueued.add(event);
                return;
            }
        }
        mBus.post(event);
    }

    /**
     * Pauses or resumes delivery; resuming delivers the queued events.
     */
    public void setPaused(boolean paused) {
        List<Object> queued;
        synchronized (this) {
            mPaused = paused;
            if (paused) {
                return;
            }
            queued = new ArrayList<>(mQueued);
            mQueued.clear();
        }
        for (Object event : queued) {
            mBus.post(event);
        }
    }
}
