/*
 * Adapts the module's provideWelcomeActivity binding to Dagger's Factory. Each get call asks the
 * module again and returns the registered WelcomeActivity, or null when none is linked.
 */
package com.lanravo;

import androidx.annotation.Nullable;

import com.lanravo.activity.WelcomeActivity;

import dagger.internal.Factory;

public final class LanravoApplicationDelegate_LanravoApplicationModule_ProvideWelcomeActivityFactory implements Factory<WelcomeActivity> {
  private final LanravoApplicationDelegate.LanravoApplicationModule module;

  public LanravoApplicationDelegate_LanravoApplicationModule_ProvideWelcomeActivityFactory(LanravoApplicationDelegate.LanravoApplicationModule module) {
    this.module = module;
  }

  @Override
  @Nullable
  public WelcomeActivity get() {
    return proxyProvideWelcomeActivity(module);
  }

  public static LanravoApplicationDelegate_LanravoApplicationModule_ProvideWelcomeActivityFactory create(
      LanravoApplicationDelegate.LanravoApplicationModule module) {
    return new LanravoApplicationDelegate_LanravoApplicationModule_ProvideWelcomeActivityFactory(module);
  }

  @Nullable
  public static WelcomeActivity proxyProvideWelcomeActivity(
      LanravoApplicationDelegate.LanravoApplicationModule instance) {
    // The value is never stored, so an unregister shows up on the next get call.
    return instance.provideWelcomeActivity();
  }
}
