// Stand-in for React Native's com.facebook.react.modules.network.NetworkInterceptorCreator (react-native 0.6x).
// This is a stand-in: the same interface.
package com.facebook.react.modules.network;

import okhttp3.Interceptor;

/**
 * Makes an interceptor for React Native's networking client.
 */
public interface NetworkInterceptorCreator {
    Interceptor create();
}
