package com.alipay.chainstack.stubs.docker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.stubs.node.NodeStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.bouncycastle.util.io.Streams;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Docker engine, written for Chainstack: the part of the Docker Engine HTTP API that docker-java
 * sends for ContainerChainBase, ContainerChain and TeeSimContainerChain (ping, version, pull, create, start, top,
 * archive, stop, kill, remove). Starting a container starts a Mychain node stand-in on the host port bound to the
 * container's first exposed port; the container's /home/mychain/deployed folder is the node's data folder.
 *
 * @author chainstack
 */
public class DockerStandIn implements Closeable {

    /** where the Mychain images keep the deployed node; served from the node stand-in's data folder */
    private static final String DEPLOYED_ROOT = "/home/mychain/deployed";

    private static final String MYCHAIN_PROCESS = DEPLOYED_ROOT + "/node0/bin/mychain -c ../conf/mychain.conf";

    private static final String KMS_AGENT_PROCESS = "./kms_agent -c kms_agent.conf";

    private static final Pattern API_VERSION = Pattern.compile("^/v[0-9.]+(/.*)$");

    private static final Pattern CONTAINER_PATH = Pattern.compile("^/containers/([^/]+)(?:/([a-z]+))?$");

    private final HttpServer server;

    private final Map<String, Container> containers = new ConcurrentHashMap<>();

    private DockerStandIn(HttpServer server) {
        this.server = server;
    }

    /**
     * start the stand-in on 127.0.0.1
     *
     * @param port the port, 0 for a free one
     * @return the running stand-in
     */
    public static DockerStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DockerStandIn standIn = new DockerStandIn(server);
        server.createContext("/", standIn::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "docker-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return standIn;
    }

    private int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * the url docker-java takes as DOCKER_HOST or as dockerUrl
     */
    public String getUrl() {
        return String.format("tcp://%s:%d", server.getAddress().getAddress().getHostAddress(), getPort());
    }

    @Override
    public void close() {
        server.stop(0);
        for (Container container : containers.values()) {
            container.remove();
        }
        containers.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher versioned = API_VERSION.matcher(path);
            if (versioned.matches()) {
                path = versioned.group(1);
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            byte[] body = Streams.readAll(exchange.getRequestBody());
            if ("/_ping".equals(path)) {
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if ("/version".equals(path)) {
                // Reports fixed version values whatever API version the path names, whereas a real
                // engine reports its own.
                sendJson(exchange, 200, new JSONObject().fluentPut("Version", "20.10.0").fluentPut("ApiVersion", "1.41")
                        .fluentPut("MinAPIVersion", "1.12").fluentPut("Os", "linux").fluentPut("Arch", "amd64"));
            } else if ("/images/create".equals(path) && "POST".equals(method)) {
                pull(exchange, query);
            } else if ("/containers/create".equals(path) && "POST".equals(method)) {
                create(exchange, query, body);
            } else {
                Matcher m = CONTAINER_PATH.matcher(path);
                if (!m.matches()) {
                    sendError(exchange, 404, String.format("page not found: %s %s", method, path));
                    return;
                }
                Container container = findContainer(m.group(1));
                if (container == null) {
                    sendError(exchange, 404, String.format("No such container: %s", m.group(1)));
                    return;
                }
                onContainer(exchange, method, m.group(2), container, query);
            }
        } catch (Exception e) {
            sendError(exchange, 500, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void onContainer(HttpExchange exchange, String method, String action, Container container,
                             Map<String, String> query) throws IOException {
        if (action == null && "DELETE".equals(method)) {
            if (container.running && !"true".equals(query.get("force")) && !"1".equals(query.get("force"))) {
                sendError(exchange, 409, String.format("You cannot remove a running container %s. Stop the container before attempting removal or force remove", container.id));
                return;
            }
            container.remove();
            containers.remove(container.id);
            send(exchange, 204, null, null);
        } else if ("json".equals(action) && "GET".equals(method)) {
            sendJson(exchange, 200, container.inspect());
        } else if ("start".equals(action) && "POST".equals(method)) {
            if (container.running) {
                send(exchange, 304, null, null);
                return;
            }
            container.start();
            send(exchange, 204, null, null);
        } else if (("stop".equals(action) || "kill".equals(action)) && "POST".equals(method)) {
            if (!container.running) {
                if ("kill".equals(action)) {
                    sendError(exchange, 409, String.format("Container %s is not running", container.id));
                } else {
                    send(exchange, 304, null, null);
                }
                return;
            }
            container.stop();
            send(exchange, 204, null, null);
        } else if ("top".equals(action) && "GET".equals(method)) {
            if (!container.running) {
                sendError(exchange, 409, String.format("Container %s is not running", container.id));
                return;
            }
            sendJson(exchange, 200, container.top());
        } else if ("archive".equals(action) && ("GET".equals(method) || "HEAD".equals(method))) {
            archive(exchange, container, query.get("path"));
        } else {
            sendError(exchange, 404, String.format("page not found: %s %s", method, action));
        }
    }

    /**
     * Downloads nothing and succeeds for any image name, giving a digest derived from the name,
     * whereas Docker fails on an image it cannot find.
     */
    private void pull(HttpExchange exchange, Map<String, String> query) throws IOException {
        String image = query.get("fromImage");
        String tag = query.containsKey("tag") ? query.get("tag") : "latest";
        if (image == null || image.isEmpty()) {
            sendError(exchange, 400, "fromImage is required");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(new JSONObject().fluentPut("status", String.format("Pulling from %s", image)).fluentPut("id", tag).toJSONString()).append("\r\n");
        sb.append(new JSONObject().fluentPut("status", "Digest: sha256:" + UUID.nameUUIDFromBytes(image.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "")).toJSONString()).append("\r\n");
        sb.append(new JSONObject().fluentPut("status", String.format("Status: Image is up to date for %s:%s", image, tag)).toJSONString()).append("\r\n");
        send(exchange, 200, "application/json", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads only Image, the name and the first host port of each port binding. Env, Cmd, volumes
     * and the rest of the config are ignored, unlike Docker.
     */
    private void create(HttpExchange exchange, Map<String, String> query, byte[] body) throws IOException {
        JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        String image = request.getString("Image");
        if (image == null || image.isEmpty()) {
            sendError(exchange, 400, "No image was specified");
            return;
        }
        String name = query.get("name");
        if (name != null && findContainer(name) != null) {
            sendError(exchange, 409, String.format("Conflict. The container name \"/%s\" is already in use", name));
            return;
        }
        Container container = new Container(UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", ""),
                name == null ? "c_" + System.nanoTime() : name, image);
        JSONObject hostConfig = request.getJSONObject("HostConfig");
        JSONObject bindings = hostConfig == null ? null : hostConfig.getJSONObject("PortBindings");
        if (bindings != null) {
            for (String containerPort : bindings.keySet()) {
                JSONArray hostPorts = bindings.getJSONArray(containerPort);
                if (hostPorts != null && !hostPorts.isEmpty()) {
                    String hostPort = hostPorts.getJSONObject(0).getString("HostPort");
                    // An empty HostPort is stored as 0 and later reported as 0 by inspect, whereas
                    // Docker picks and reports a real free port.
                    container.portBindings.put(containerPort, hostPort == null || hostPort.isEmpty() ? 0 : Integer.parseInt(hostPort));
                }
            }
        }
        containers.put(container.id, container);
        sendJson(exchange, 201, new JSONObject().fluentPut("Id", container.id).fluentPut("Warnings", new JSONArray()));
    }

    /**
     * Serves only single files under the deployed folder, not directories. The stat header has a
     * fixed mode and mtime instead of the file's own values.
     */
    private void archive(HttpExchange exchange, Container container, String path) throws IOException {
        if (path == null || !path.startsWith(DEPLOYED_ROOT + "/")) {
            sendError(exchange, 404, String.format("Could not find the file %s in container %s", path, container.name));
            return;
        }
        File file = new File(container.dataDir, path.substring(DEPLOYED_ROOT.length() + 1));
        if (!file.isFile()) {
            sendError(exchange, 404, String.format("Could not find the file %s in container %s", path, container.name));
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        JSONObject stat = new JSONObject().fluentPut("name", file.getName()).fluentPut("size", content.length)
                .fluentPut("mode", 420).fluentPut("mtime", "2020-01-01T00:00:00Z").fluentPut("linkTarget", "");
        exchange.getResponseHeaders().add("X-Docker-Container-Path-Stat",
                Base64.getEncoder().encodeToString(stat.toJSONString().getBytes(StandardCharsets.UTF_8)));
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        send(exchange, 200, "application/x-tar", tar(file.getName(), content, file.lastModified() / 1000));
    }

    private Container findContainer(String idOrName) {
        Container container = containers.get(idOrName);
        if (container != null) {
            return container;
        }
        for (Container c : containers.values()) {
            if (c.name.equals(idOrName) || c.id.startsWith(idOrName)) {
                return c;
            }
        }
        return null;
    }

    /**
     * a tar stream with one regular file (ustar format)
     */
    static byte[] tar(String name, byte[] content, long mtime) {
        byte[] header = new byte[512];
        putString(header, 0, 100, name);
        putOctal(header, 100, 8, 0644);
        putOctal(header, 108, 8, 0);
        putOctal(header, 116, 8, 0);
        putOctal(header, 124, 12, content.length);
        putOctal(header, 136, 12, mtime);
        header[156] = '0';
        putString(header, 257, 6, "ustar");
        header[262] = 0;
        putString(header, 263, 2, "00");
        for (int i = 148; i < 156; i++) {
            header[i] = ' ';
        }
        long sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        putOctal(header, 148, 7, sum);
        header[155] = ' ';
        int padded = (content.length + 511) / 512 * 512;
        byte[] out = new byte[512 + padded + 1024];
        System.arraycopy(header, 0, out, 0, 512);
        System.arraycopy(content, 0, out, 512, content.length);
        return out;
    }

    private static void putString(byte[] buf, int offset, int length, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, buf, offset, Math.min(length, bytes.length));
    }

    private static void putOctal(byte[] buf, int offset, int length, long value) {
        String octal = Long.toOctalString(value);
        StringBuilder sb = new StringBuilder();
        for (int i = octal.length(); i < length - 1; i++) {
            sb.append('0');
        }
        putString(buf, offset, length - 1, sb.append(octal).toString());
        buf[offset + length - 1] = 0;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json", JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        sendJson(exchange, status, new JSONObject().fluentPut("message", message));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * a container: its node stand-in runs while the container runs
     */
    private static class Container {
        private final String id;
        private final String name;
        private final String image;
        private final Map<String, Integer> portBindings = new LinkedHashMap<>();
        private File dataDir;
        private NodeStandIn node;
        private volatile boolean running;

        Container(String id, String name, String image) {
            this.id = id;
            this.name = name;
            this.image = image;
        }

        /**
         * Refuses to start a container without a port binding, which handle reports as a 500,
         * whereas Docker starts such containers. Only the first binding's host port gets the node.
         */
        synchronized void start() throws IOException {
            if (portBindings.isEmpty()) {
                throw new IOException(String.format("container %s has no port binding for its node", name));
            }
            if (dataDir == null) {
                dataDir = Files.createTempDirectory("docker-standin-" + name).toFile();
            }
            node = NodeStandIn.start(portBindings.values().iterator().next(), dataDir);
            running = true;
        }

        synchronized void stop() {
            running = false;
            if (node != null) {
                node.close();
                node = null;
            }
        }

        synchronized void remove() {
            stop();
            if (dataDir != null) {
                deleteTree(dataDir);
                dataDir = null;
            }
        }

        private static void deleteTree(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteTree(child);
                }
            }
            file.delete();
        }

        boolean isTee() {
            return image.contains("tee-sim");
        }

        /**
         * Returns a fixed process table rather than the container's real processes; the kms agent
         * line appears only for images whose name contains tee-sim.
         */
        JSONObject top() {
            List<String[]> processes = new ArrayList<>();
            processes.add(new String[]{"root", "1", "0", "0", "00:00", "pts/0", "00:00:00", "/bin/bash /home/mychain/start.sh"});
            processes.add(new String[]{"mychain", "17", "1", "0", "00:00", "pts/0", "00:00:01", MYCHAIN_PROCESS});
            if (isTee()) {
                processes.add(new String[]{"mychain", "18", "1", "0", "00:00", "pts/0", "00:00:00", KMS_AGENT_PROCESS});
            }
            return new JSONObject().fluentPut("Titles", new String[]{"UID", "PID", "PPID", "C", "STIME", "TTY", "TIME", "CMD"})
                    .fluentPut("Processes", processes);
        }

        /**
         * After a stop, the state reads created with Running false, whereas Docker reports exited.
         * The host IP is always 0.0.0.0.
         */
        JSONObject inspect() {
            JSONObject ports = new JSONObject();
            for (Map.Entry<String, Integer> binding : portBindings.entrySet()) {
                JSONArray hostPorts = new JSONArray();
                hostPorts.add(new JSONObject().fluentPut("HostIp", "0.0.0.0").fluentPut("HostPort", String.valueOf(binding.getValue())));
                ports.put(binding.getKey(), hostPorts);
            }
            return new JSONObject().fluentPut("Id", id).fluentPut("Name", "/" + name).fluentPut("Image", image)
                    .fluentPut("Config", new JSONObject().fluentPut("Image", image))
                    .fluentPut("State", new JSONObject().fluentPut("Status", running ? "running" : "created").fluentPut("Running", running))
                    .fluentPut("NetworkSettings", new JSONObject().fluentPut("Ports", ports));
        }
    }

    /**
     * run the stand-in as its own process: {@code --port N} (default 2375, 0 for a free port)
     */
    public static void main(String[] args) throws Exception {
        int port = 2375;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i]) && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            }
        }
        DockerStandIn standIn = start(port);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            standIn.close();
            stopped.countDown();
        }));
        System.out.printf("docker stand-in listening on %s (DOCKER_HOST=%s)%n", standIn.getUrl(), standIn.getUrl());
        stopped.await();
    }
}
