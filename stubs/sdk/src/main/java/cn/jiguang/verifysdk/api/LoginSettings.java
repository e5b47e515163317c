// Stand-in for JVerification (cn.jiguang.verifysdk.api): options of loginAuth.
package cn.jiguang.verifysdk.api;

/**
 * Holds loginAuth options; this stub's loginAuth ignores them.
 */
public class LoginSettings {
    private boolean autoFinish;
    private int timeout;

    public boolean isAutoFinish() { return autoFinish; }

    public void setAutoFinish(boolean autoFinish) { this.autoFinish = autoFinish; }

    public int getTimeout() { return timeout; }

    public void setTimeout(int timeout) { this.timeout = timeout; }
}
