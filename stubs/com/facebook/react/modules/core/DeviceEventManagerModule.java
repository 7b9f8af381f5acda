// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule (react-native 0.6x).
// This is a stand-in: no JavaScript runs, so events sent to JavaScript are recorded in EVENTS.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the device event emitter's interface and the record of emitted events.
 */
public class DeviceEventManagerModule {

    /**
     * Every event emitted through {@link RCTDeviceEventEmitter}, in order, each {eventName, data}.
     */
    public static final List<Object[]> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private DeviceEventManagerModule() {
    }

    /**
     * Sends global events to JavaScript.
     */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
