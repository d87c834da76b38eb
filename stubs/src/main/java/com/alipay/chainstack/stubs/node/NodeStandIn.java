package com.alipay.chainstack.stubs.node;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Placeholder for the Mychain node stand-in of h-node (replaced by it on merge): holds the port and writes a marker file.
 */
public class NodeStandIn {
    private final ServerSocket socket;

    private NodeStandIn(ServerSocket socket) {
        this.socket = socket;
    }

    public static NodeStandIn start(int port, File dataDir) throws IOException {
        File marker = new File(dataDir, "node0/certs/ca.crt");
        marker.getParentFile().mkdirs();
        Files.write(marker.toPath(), ("placeholder " + port).getBytes(StandardCharsets.UTF_8));
        return new NodeStandIn(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignore) {
            // closed
        }
    }
}
