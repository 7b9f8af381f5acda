// Stand-in for React Native's com.facebook.react.bridge.ReactContext (react-native 0.6x).
// This is a stand-in: there is no JavaScript instance; the one JavaScript module it serves,
// RCTDeviceEventEmitter, records each event in DeviceEventManagerModule.EVENTS.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * The context of a React instance. Created by the ReactInstanceManager once; it is never torn
 * down in the stand-in.
 */
public class ReactContext extends ContextWrapper {

    private final DeviceEventManagerModule.RCTDeviceEventEmitter mDeviceEventEmitter = new RecordingEventEmitter();

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * @return the JavaScript module; only {@link DeviceEventManagerModule.RCTDeviceEventEmitter} exists
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mDeviceEventEmitter);
    }

    /**
     * @return true: a stand-in context exists only once the manager has created it, and it is not
     * destroyed afterwards
     */
    public boolean hasActiveCatalystInstance() {
        return true;
    }

    /**
     * Records each event, in order, as {eventName, data} in {@link DeviceEventManagerModule#EVENTS}.
     */
    private static final class RecordingEventEmitter implements DeviceEventManagerModule.RCTDeviceEventEmitter {

        @Override
        public void emit(String eventName, Object data) {
            DeviceEventManagerModule.EVENTS.add(new Object[] {eventName, data});
            Log.d("RCTDeviceEventEmitter", "emit " + eventName + " " + data);
        }
    }
}
