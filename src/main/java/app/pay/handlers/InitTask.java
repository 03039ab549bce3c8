package app.pay.handlers;

public final class InitTask implements Runnable{
    public final DeviceInfo.InitHook config;
    public InitTask(DeviceInfo.InitHook config) {
        this.config = config;
    }

    @Override public void run() {
        ((InitRequester)config).sendInitRequests();
    }
}
