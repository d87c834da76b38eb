/*
 * Starts and stops one Docker container that runs a chain for integration tests, with subclasses
 * supplying the image, name prefix, exposed ports and readiness check. The constructor builds a
 * unique container name and host, then calls create. create sets the isRunning flag, optionally
 * pulls the image, maps each exposed port to a free host port, creates and starts the container,
 * then runs the subclass's checkChainStatus; on failure it resets the flag or removes the
 * container. destroy, close and a JVM shutdown hook force-remove the container and clear
 * containerId and the port map. Subclasses can call checkProcessesAliveness to poll docker top
 * until named processes appear.
 */
package com.alipay.chainstack.ittest.common.chain;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.CreateContainerResponse;
import com.github.dockerjava.api.command.PullImageResultCallback;
import com.github.dockerjava.api.command.TopContainerResponse;
import com.github.dockerjava.api.exception.NotFoundException;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.PortBinding;
import com.github.dockerjava.api.model.PullResponseItem;
import com.github.dockerjava.core.DockerClientBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public abstract class ContainerChainBase implements Closeable {

    private static final String DEFAULT_HOST = InetAddress.getLoopbackAddress().getHostAddress();

    protected static final String DEFAULT_VERSION = "latest";

    /**
     * Timeout in milliseconds that allOf applies to each process-polling future, so 10 seconds per
     * future.
     */
    protected static final long DEFAULT_CHECK_CHAIN_TIMEOUT = 10 * 1000L;

    /**
     * Static, so one setting covers every instance in the JVM; only enableAutoPull changes it, and
     * volatile makes that change visible to other threads.
     */
    private static volatile boolean autoPull = false;

    protected final String containerName;

    protected DockerClient client;

    /**
     * Goes from false to true when a start begins and back in destroy, so a start and a removal
     * each run at most once per cycle.
     */
    protected AtomicBoolean isRunning = new AtomicBoolean(false);

    protected String host;

    /**
     * Null means no container exists; the failure path in create uses this to choose between
     * resetting the flag and removing the container.
     */
    protected volatile String containerId = null;

    /**
     * Keys are container ports and values are the host ports bound to them.
     */
    protected Map<Integer, Integer> portMappings = new ConcurrentHashMap<>();

    public ContainerChainBase() throws IOException {
        this(DEFAULT_VERSION);
    }

    public ContainerChainBase(String version) throws IOException {
        this(null, version);
    }

    public ContainerChainBase(String dockerApiUrl, String version) throws IOException {
        // A null URL builds a client with the builder's default configuration; otherwise the
        // client targets the given URL.
        this(dockerApiUrl, version, dockerApiUrl == null ? DockerClientBuilder.getInstance().build() : DockerClientBuilder.getInstance(dockerApiUrl).build());
    }

    public ContainerChainBase(String dockerApiUrl, String version, DockerClient dockerClient) throws IOException {
        // getContainerNamePrefix, and through create every other abstract method, run inside this
        // constructor, before any subclass instance fields are assigned.
        this.containerName = String.format("%s_%s", getContainerNamePrefix(), UUID.randomUUID());
        this.client = dockerClient;
        this.host = dockerApiUrl == null ? DEFAULT_HOST : URI.create(dockerApiUrl).getHost();
        create(version);
    }

    public void create(String version) throws IOException {
        create(getDockerImageName(), version);
    }

    public void create(String dockerImageName, String version) throws IOException {
        // A call made while already running does nothing and returns normally.
        if (this.isRunning.compareAndSet(false, true)) {
            try {
                this.createContainer(dockerImageName, version);
                this.checkChainStatus();
            } catch (Exception e) {
                // A null id means creation failed before Docker returned one, so only the flag
                // needs resetting; otherwise destroy resets it and removes the container.
                if (this.containerId == null) {
                    this.isRunning.set(false);
                } else {
                    // the container was created: remove it
                    this.destroy();
                }
                throw new RuntimeException("failed to start container chain", e);
            }
        }
    }

    public abstract List<PortSetting> getExposedPorts();

    public abstract void checkChainStatus();

    public abstract String getDockerImageName();

    public abstract String getContainerNamePrefix();

    public Map<Integer, Integer> getPortMappings() {
        return portMappings;
    }

    public void createContainer(String repo, String version) throws IOException {
        // A null or empty version falls back to "latest".
        if (StringUtils.isEmpty(version)) {
            version = DEFAULT_VERSION;
        }
        try {
            // With autoPull off, no pull is requested and the create command relies on the image
            // the daemon already has.
            if (autoPull) {
                client.pullImageCmd(repo).withTag(version).exec(new PullImageResultCallBackWithProcess(repo, version)).awaitCompletion();
            }
        } catch (Exception e) {
            throw new RuntimeException(String.format("unable to load image %s:%s", repo, version));
        }
        // Filled locally and copied into the field only after the container starts, so the field
        // stays empty when creation fails.
        Map<Integer, Integer> portMappings = new LinkedHashMap<>();
        for (PortSetting portSetting : getExposedPorts()) {
            // Each container port gets its own free host port; exposing 8545 might yield host port
            // 54321 and the binding "54321:8545". getExposedPorts is called three times and must
            // return the same ports each time.
            portMappings.put(portSetting.getPort(), getFreePort());
        }
        CreateContainerResponse resp = client.createContainerCmd(String.format("%s:%s", repo, version))
                .withExposedPorts(getExposedPorts().stream().map(p -> ExposedPort.parse(p.getExposePortConfig())).collect(Collectors.toList()))
                .withPortBindings(
                        getExposedPorts().stream().map(p -> PortBinding.parse(String.format("%d:%d", portMappings.get(p.getPort()), p.getPort()))).collect(Collectors.toList())
                )
                .withTty(true)
                .withStdinOpen(true)
                .withName(this.containerName)
                .exec();
        // Stored before the start command, so a failed start still lets create's failure path
        // remove the container.
        this.containerId = resp.getId();
        // A hook is registered on every call; once the container is destroyed, the hook's destroy
        // call does nothing because isRunning is already false.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                destroy();
            } catch (Exception e) {
                throw new RuntimeException(String.format("failed to destroy container: %s", this.containerId), e);
            }
        }));
        client.startContainerCmd(containerId).exec();
        this.portMappings.putAll(portMappings);
    }

    public void destroy() {
        // The compare-and-set turns repeated calls, including the shutdown hook's, into no-ops
        // after the first.
        if (this.isRunning.compareAndSet(true, false)) {
            try {
                client.removeContainerCmd(containerId).withForce(true).exec();
                // Fixed two-second pause after removal before returning.
                waitBeforeProceed(2000);
            } finally {
                // In finally, so the id and mappings are cleared even if the remove command
                // throws.
                this.containerId = null;
                this.portMappings.clear();
            }
        }
    }

    @Override
    public void close() {
        this.destroy();
    }

    /**
     * Docker returns the path as a tar archive; this returns the bytes of its first entry only.
     */
    public byte[] loadFileFromContainer(String file) throws IOException {
        InputStream resp = this.client.copyArchiveFromContainerCmd(this.containerId, file).exec();
        try (TarArchiveInputStream tarStream = new TarArchiveInputStream(resp)) {
            tarStream.getNextEntry();
            return IOUtils.toByteArray(tarStream);
        }
    }

    public static void enableAutoPull() {
        autoPull = true;
    }

    /**
     * Port 0 lets the operating system choose a free port; the socket is closed and only the
     * number is returned for Docker to bind.
     */
    protected int getFreePort() throws IOException {
        ServerSocket sock = new ServerSocket(0);
        sock.close();
        return sock.getLocalPort();
    }

    protected void checkProcessesAliveness(List<String> processNames) {
        // Null or empty input returns at once without checking anything.
        if (processNames ==  null || processNames.isEmpty()) {
            return;
        }
        // One thread per process name, so all names are polled at the same time.
        ExecutorService es = Executors.newFixedThreadPool(processNames.size());
        List<Callable<Boolean>> tasks = new ArrayList<>();
        for (String processName : processNames) {
            Callable<Boolean> task = () -> {
                try {
                    while (true) {
                        TopContainerResponse resp = client.topContainerCmd(containerId).exec();
                        if (null != resp.getProcesses()) {
                            for (String[] process : resp.getProcesses()) {
                                // Matches when the last column of a docker top row contains the
                                // name as a substring.
                                if (process[process.length - 1].contains(processName)) {
                                    return true;
                                }
                            }
                        }
                        // Polls once a second until the process appears or the container is not
                        // found.
                        waitBeforeProceed(1000L);
                    }
                } catch (NotFoundException ignore) {
                    // container not found maybe quit
                    return false;
                }
            };
            tasks.add(task);
        }
        try {
            // submitted, not invoked all: a task that never finds its process runs into the timeout of allOf
            allOf(tasks.stream().map(es::submit).collect(Collectors.toList()));
        } finally {
            // Interrupts any task still polling, including ones left running after a failure or
            // timeout.
            es.shutdownNow();
        }
    }

    protected void waitBeforeProceed(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception e) {
            throw new RuntimeException("failed to wait", e);
        }
    }

    /**
     * Futures are awaited in order, each with its own 10-second wait counted from when its get
     * begins, so the whole check can take longer than 10 seconds.
     */
    private void allOf(List<Future<Boolean>> futures) {
        for (Future<Boolean> future : futures) {
            try {
                Boolean result = future.get(DEFAULT_CHECK_CHAIN_TIMEOUT, TimeUnit.MILLISECONDS);
                // False comes only from a task whose container was not found.
                if (!result) {
                    throw new RuntimeException("chain container may have some issues to start");
                }
            } catch (TimeoutException e) {
                // clean timed out task
                future.cancel(true);
                throw new RuntimeException("chain in container may not start successfully", e);
            } catch (Exception e) {
                throw new RuntimeException("chain in container may not start successfully", e);
            }
        }
    }

    /**
     * Pull callback that logs progress lines while the image is fetched.
     */
    public static class PullImageResultCallBackWithProcess extends PullImageResultCallback {

        private final AtomicLong counter = new AtomicLong(0L);
        private final String imageName;
        private final String version;
        private final AtomicBoolean needPull = new AtomicBoolean(false);

        public PullImageResultCallBackWithProcess(String imageName, String version) {
            this.imageName = imageName;
            this.version = version;
        }

        @Override
        public void onNext(PullResponseItem item) {
            super.onNext(item);
            // Becomes true on the first progress item, so the completion message is logged only if
            // the daemon sent any item.
            needPull.compareAndSet(false, true);
            long currentCount = counter.incrementAndGet();
            // Stays 100 when no detail is given; current 25 and total 200 give 12.5, logged as
            // "12.50%".
            double progress = 100.0;
            if (item.getProgressDetail() != null) {
                Long current = item.getProgressDetail().getCurrent();
                Long total = item.getProgressDetail().getTotal();
                if (current != null && total != null) {
                    progress = current.doubleValue() / total.doubleValue() * 100;
                }
            }
            // Logs only every 50th item to keep output short.
            if (currentCount % 50 == 0L) {
                Logger.getGlobal().info(String.format("Container Chain Image %s:%s%s%s... progress: %.2f%s\n", imageName, version, item.getId() == null ? "" : String.format(" Layer [%s] ", item.getId()), item.getStatus(), progress, "%"));
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            if (needPull.get()) {
                Logger.getGlobal().info("Image fetching completed");
            }
        }

    }

}
