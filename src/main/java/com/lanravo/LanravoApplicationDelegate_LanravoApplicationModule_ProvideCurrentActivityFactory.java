/*
 * Adapts the module's provideCurrentActivity binding to Dagger's Factory. get forwards to the
 * module on every call and caches nothing, so the result follows activity registration and may be
 * null.
 */
package com.lanravo;

import android.app.Activity;

import androidx.annotation.Nullable;

import dagger.internal.Factory;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory implements Factory<Activity> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory(LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public Activity get() {
    return proxyProvideCurrentActivity(module);
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory create(LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideCurrentActivityFactory(module);
  }

  @Nullable
  public static Activity proxyProvideCurrentActivity(LanravoApplicationDelegate.LanravoApplicationModule instance) {
    // Static path that calls the module directly; create only wraps the module in a new factory.
    return instance.provideCurrentActivity();
  }
}
