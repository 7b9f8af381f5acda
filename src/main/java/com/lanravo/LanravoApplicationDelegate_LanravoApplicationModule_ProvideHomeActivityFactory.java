/*
 * Adapts the module's provideHomeActivity binding to Dagger's Factory. Each get call forwards to
 * the module and returns whichever HomeActivity is registered at that moment, or null.
 */
package com.lanravo;

import androidx.annotation.Nullable;

import com.lanravo.activity.home.HomeActivity;

import dagger.internal.Factory;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory implements Factory<HomeActivity> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory(LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public HomeActivity get() {
    return proxyProvideHomeActivity(module);
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory create(LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideHomeActivityFactory(module);
  }

  @Nullable
  public static HomeActivity proxyProvideHomeActivity(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    // Nothing is cached here; create and the constructor only keep the module reference.
    return instance.provideHomeActivity();
  }
}
