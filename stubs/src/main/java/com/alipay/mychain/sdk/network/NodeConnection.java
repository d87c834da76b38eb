package com.alipay.mychain.sdk.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Replacement of the Mychain SDK's network connection, written for Chainstack from its callers: one TCP connection
 * to a node, carrying {@link RpcRequest}s and {@link RpcReply}s with Java serialization (no TLS), one call at a time.
 *
 * @author chainstack
 */
public class NodeConnection implements Closeable {

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Socket socket;

    private final ObjectOutputStream out;

    private final ObjectInputStream in;

    public NodeConnection(InetSocketAddress address) throws IOException {
        InetSocketAddress target = address.isUnresolved()
                ? new InetSocketAddress(address.getHostString(), address.getPort()) : address;
        socket = new Socket();
        socket.connect(target, CONNECT_TIMEOUT_MS);
        out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        out.flush();
        in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
    }

    /**
     * sends one call and waits for its answer.
     *
     * @param method the node's operation
     * @param args   its arguments
     * @return the node's response object
     */
    public synchronized Object call(String method, Object... args) {
        try {
            out.reset();
            out.writeObject(new RpcRequest(method, args));
            out.flush();
            RpcReply reply = (RpcReply) in.readObject();
            if (reply.getError() != null) {
                throw new IllegalStateException("node refused " + method + ": " + reply.getError());
            }
            return reply.getResult();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("node call " + method + " failed: " + e, e);
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
