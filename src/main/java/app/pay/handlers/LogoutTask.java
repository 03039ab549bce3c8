/*
 * A Runnable that calls SdkManager.logout(true), so a successful server logout also ends the
 * process.
 */
package app.pay.handlers;

public final class LogoutTask implements Runnable{
    @Override
    public void run() {
        SdkManager.logout(true);
    }
}
