/*
 * A Runnable that starts the init requests; the hook it holds must be an InitRequester, since run
 * casts to it.
 */
package app.pay.handlers;

public final class InitTask implements Runnable{
    public final DeviceInfo.InitHook initHook;
    public InitTask(DeviceInfo.InitHook initHook) {
        this.initHook = initHook;
    }

    @Override public void run() {
        ((InitRequester)initHook).sendInitRequests();
    }
}
