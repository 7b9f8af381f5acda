package com.lanravo.util.Rx;

/**
 * The scheduler provider bound in the application graph.
 */
public class RxSchedulerProviderImpl implements RxJavaHelper.RxSchedulerProvider {

    public RxSchedulerProviderImpl() {
    }
}
