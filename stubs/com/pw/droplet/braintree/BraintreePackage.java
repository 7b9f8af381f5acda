// Stand-in for react-native-braintree-xplat's com.pw.droplet.braintree.BraintreePackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.pw.droplet.braintree;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-braintree-xplat.
 */
public class BraintreePackage implements ReactPackage {

    public BraintreePackage() {
    }
}
