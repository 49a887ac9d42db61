package kd.bos.context;

/**
 * Stand-in for the host platform: who the current request runs as (set by the runner or a test).
 */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
