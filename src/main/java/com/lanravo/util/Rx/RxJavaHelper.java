package com.lanravo.util.Rx;

/**
 * Holder of the scheduler-provider type bound in the application graph.
 */
public final class RxJavaHelper {

    private RxJavaHelper() {
    }

    /**
     * Provides the schedulers that background work runs on. No code of the library asks it for
     * a scheduler yet, so it declares none.
     */
    public interface RxSchedulerProvider {
    }
}
