// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (react-native 0.6x).
// This is a stand-in, see ReactContext.
package com.facebook.react.bridge;

import android.content.Context;

/**
 * A {@link ReactContext} on the application context.
 */
public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
