package com.emc.ecs.nfsclient.rpc;

/**
 *  This class represents an error other than those specified by RPC (e.g.,
 *  failure to connect to port mapper, timeout).
 */
public class RpcStatus {

    /**
     * Failed to bind to local IP address.
     */
    public static final RpcStatus
        LOCAL_BINDING_ERROR = new RpcStatus (-1001);

    /**
     * Network error during RPC call.
     */
    public static final RpcStatus
        NETWORK_ERROR = new RpcStatus (-1001);

    public final int getValue () {
        return _value;
    }

    protected RpcStatus (final int value) {
        _value = value;
    }

    private final int _value;
}
