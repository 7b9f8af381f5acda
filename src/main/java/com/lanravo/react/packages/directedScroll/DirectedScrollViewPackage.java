package com.lanravo.react.packages.directedScroll;

import com.facebook.react.ReactPackage;

/**
 * React package that registers the directed (two-axis) scroll view.
 */
public class DirectedScrollViewPackage implements ReactPackage {
}
