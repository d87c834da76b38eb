package com.alipay.chainstack.ittest.mychain;

import com.alipay.chainstack.stubs.docker.DockerStandIn;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * in-process stand-ins shared by the tests: one docker stand-in per JVM, as TestBlockChain keeps one container chain
 */
final class StandIns {

    /**
     * Started on the first call to docker() and kept for the rest of the JVM.
     */
    private static DockerStandIn docker;

    private StandIns() {
    }

    /**
     * @return the docker url, also set as DOCKER_HOST, which docker-java reads from the system properties too
     */
    static synchronized String docker() throws IOException {
        if (docker == null) {
            // Port 0 lets the system choose a port. The URL carries the port actually bound.
            docker = DockerStandIn.start(0);
            System.setProperty("DOCKER_HOST", docker.getUrl());
        }
        return docker.getUrl();
    }

    static int freePort() throws IOException {
        // The socket is closed before the port is returned, leaving the port free for the caller
        // to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static File tempDir(String prefix) throws IOException {
        File dir = Files.createTempDirectory(prefix).toFile();
        dir.deleteOnExit();
        return dir;
    }
}
