package com.alipay.chainstack.stubs.node;

import com.alipay.mychain.sdk.network.RpcReply;
import com.alipay.mychain.sdk.network.RpcRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for a Mychain node (no Mychain node can be had here): an in-memory {@link Ledger} served on a loopback
 * TCP port to the SDK replacement's client (Java serialization of its requests and responses, no TLS). At start it
 * writes the node's deployment files under its data folder ({@link NodeFiles}).
 *
 * <p>Run: {@code stubs/standin.sh node --port 18130 --dir DIR}, or {@link #start(int, File)} in-process; with
 * {@code --rest-port R} it also serves the BaaS REST stand-in on the same ledger
 * ({@link com.alipay.chainstack.stubs.rest.BaaSRestStandIn}).
 *
 * @author chainstack
 */
public class NodeStandIn implements Closeable {

    private final ServerSocket server;

    private final File dataDir;

    private final Ledger ledger;

    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());

    private volatile boolean closed;

    private NodeStandIn(ServerSocket server, File dataDir, Ledger ledger) {
        this.server = server;
        this.dataDir = dataDir;
        this.ledger = ledger;
    }

    /**
     * starts a node stand-in.
     *
     * @param port    port on 127.0.0.1, 0 for a free one
     * @param dataDir folder the node's files are written to
     * @return the running node
     * @throws IOException when the files cannot be written or the port cannot be bound
     */
    public static NodeStandIn start(int port, File dataDir) throws IOException {
        NodeFiles files = new NodeFiles(dataDir).write();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final NodeStandIn node = new NodeStandIn(server, dataDir, new Ledger(files));
        Thread acceptor = new Thread(node::acceptLoop, "node-standin-" + server.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
        return node;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    public Ledger getLedger() {
        return ledger;
    }

    @Override
    public void close() {
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
        synchronized (clients) {
            for (Socket socket : clients) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                final Socket socket = server.accept();
                clients.add(socket);
                Thread worker = new Thread(() -> serve(socket), "node-standin-conn-" + socket.getPort());
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!closed) {
                    System.err.println("node stand-in: accept failed: " + e.getMessage());
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
            out.flush();
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
            while (!closed) {
                RpcReply reply;
                try {
                    RpcRequest request = (RpcRequest) in.readObject();
                    reply = new RpcReply(ledger.dispatch(request.getMethod(), request.getArgs()), null);
                } catch (RuntimeException | ClassNotFoundException e) {
                    reply = new RpcReply(null, e.getMessage() == null ? e.toString() : e.getMessage());
                }
                out.reset();
                out.writeObject(reply);
                out.flush();
            }
        } catch (EOFException | SocketException e) {
            // client went away
        } catch (IOException e) {
            System.err.println("node stand-in: connection failed: " + e);
        } finally {
            clients.remove(socket);
        }
    }

    /**
     * {@code --port N --dir DIR [--rest-port R]}: runs the node stand-in (and with a rest port the BaaS REST
     * stand-in on its ledger) until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        int port = 18130;
        File dir = null;
        Integer restPort = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--dir".equals(args[i])) {
                dir = new File(args[i + 1]);
            } else if ("--rest-port".equals(args[i])) {
                restPort = Integer.parseInt(args[i + 1]);
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (dir == null) {
            dir = Files.createTempDirectory("mychain-node").toFile();
        }
        NodeStandIn node = start(port, dir);
        System.out.println("Mychain node stand-in listening on 127.0.0.1:" + node.getPort() + ", files in "
                + dir.getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(node::close));
        if (restPort != null) {
            com.alipay.chainstack.stubs.rest.BaaSRestStandIn rest = com.alipay.chainstack.stubs.rest.BaaSRestStandIn.start(node, restPort);
            System.out.println("BaaS REST stand-in listening on http://127.0.0.1:" + rest.getPort() + ", access key "
                    + new File(dir, com.alipay.chainstack.stubs.rest.BaaSRestStandIn.ACCESS_KEY_FILE).getAbsolutePath());
            Runtime.getRuntime().addShutdownHook(new Thread(rest::close));
        }
        Thread.currentThread().join();
    }
}
