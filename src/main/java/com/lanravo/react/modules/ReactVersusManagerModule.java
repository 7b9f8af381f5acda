package com.lanravo.react.modules;

import dagger.Subcomponent;

/**
 * Native side of the JavaScript versus manager module. Only its Dagger subcomponent exists
 * (AppComponent.reactVersusModuleBuilder()); no native code calls into it.
 */
public final class ReactVersusManagerModule {

    private ReactVersusManagerModule() {
    }

    /**
     * Subcomponent for the module's dependencies.
     */
    @Subcomponent
    public interface Component {
        @Subcomponent.Builder
        interface Builder {
            Component build();
        }
    }
}
