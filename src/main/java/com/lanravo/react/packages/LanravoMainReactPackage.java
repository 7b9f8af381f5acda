package com.lanravo.react.packages;

import com.facebook.react.ReactPackage;

/**
 * React package that registers Lanravo's own native modules with the React instance.
 */
public class LanravoMainReactPackage implements ReactPackage {
}
