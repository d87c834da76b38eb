package com.alipay.chainstack.stubs.rest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.stubs.node.NodeStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.io.Streams;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Stand-in for Ant's BaaS REST server, written for Chainstack: HTTP endpoints (JDK HttpServer on 127.0.0.1)
 * answering what the BaaS REST client replacement sends, over the ledger of a Mychain node stand-in.
 * <ul>
 * <li>{@code POST /api/contract/shakeHand}: checks the signature of accessId + time with the access key
 * it keeps in {@code <node data dir>/rest/access.key} (RSA, PKCS#8 PEM, made on first start) and answers a token;</li>
 * <li>{@code POST /api/contract/chainCall}: queries (last block, block, transaction, receipt, account, contract),
 * custodial account creation (signed by the genesis Administrator), and transactions signed by the client
 * (deploy, call, update, deposit), executed on the ledger;</li>
 * <li>{@code POST /api/contract/chainCallForBiz}: reliable transactions, executed once per order id.</li>
 * </ul>
 * Every answer is {@code {success, code, data}}; calls without a token of a handshake are refused.
 */
public class BaaSRestStandIn implements AutoCloseable {

    public static final String ACCESS_KEY_FILE = "rest/access.key";

    static final String CODE_OK = "200";
    static final String CODE_BAD_REQUEST = "400";
    static final String CODE_UNAUTHORIZED = "401";
    static final String CODE_NOT_FOUND = "404";
    static final String CODE_TX_FAILED = "500";

    private final HttpServer server;

    private final ExecutorService executor;

    private final PublicKey accessPublicKey;

    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    private final RestLedgerService ledgerService;

    private BaaSRestStandIn(NodeStandIn node, int port) throws IOException {
        this.accessPublicKey = loadOrCreateAccessKey(new File(node.getDataDir(), ACCESS_KEY_FILE));
        this.ledgerService = new RestLedgerService(node);
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/api/contract/shakeHand", exchange -> handle(exchange, this::shakeHand));
        server.createContext("/api/contract/chainCall", exchange -> handle(exchange, this::chainCall));
        server.createContext("/api/contract/chainCallForBiz", exchange -> handle(exchange, this::chainCallForBiz));
        server.start();
    }

    /**
     * starts the stand-in over the ledger of a node stand-in
     * @param node node stand-in
     * @param port port on 127.0.0.1, 0 for a free one
     * @return the running stand-in
     * @throws IOException if the port can't be bound or the access key can't be written
     */
    public static BaaSRestStandIn start(NodeStandIn node, int port) throws IOException {
        return new BaaSRestStandIn(node, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private interface Handler {
        JSONObject answer(JSONObject request) throws Exception;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        JSONObject answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer = fail(CODE_BAD_REQUEST, "POST only");
            } else {
                answer = handler.answer(JSON.parseObject(new String(Streams.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            answer = fail(CODE_BAD_REQUEST, String.valueOf(e));
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject shakeHand(JSONObject request) throws Exception {
        String accessId = request.getString("accessId");
        String time = request.getString("time");
        String secret = request.getString("secret");
        if (accessId == null || time == null || secret == null) {
            return fail(CODE_BAD_REQUEST, "accessId, time and secret are required");
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(accessPublicKey);
        signature.update((accessId + time).getBytes(StandardCharsets.UTF_8));
        boolean verified;
        try {
            verified = signature.verify(Hex.decode(secret));
        } catch (Exception e) {
            verified = false;
        }
        if (!verified) {
            return fail(CODE_UNAUTHORIZED, "access secret signature does not verify");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return ok(token);
    }

    private JSONObject chainCall(JSONObject request) throws Exception {
        if (!tokens.contains(request.getString("token"))) {
            return fail(CODE_UNAUTHORIZED, "no valid token, shake hand first");
        }
        return ledgerService.chainCall(request.getString("method"), request.getString("hash"), request.getString("signData"));
    }

    private JSONObject chainCallForBiz(JSONObject request) throws Exception {
        if (!tokens.contains(request.getString("token"))) {
            return fail(CODE_UNAUTHORIZED, "no valid token, shake hand first");
        }
        return ledgerService.reliableTx(request.getString("orderId"), request.getString("signData"));
    }

    static JSONObject ok(String data) {
        JSONObject answer = new JSONObject();
        answer.put("success", true);
        answer.put("code", CODE_OK);
        answer.put("data", data);
        return answer;
    }

    static JSONObject fail(String code, String data) {
        JSONObject answer = new JSONObject();
        answer.put("success", false);
        answer.put("code", code);
        answer.put("data", data);
        return answer;
    }

    /**
     * reads the access key of an earlier start, or makes one and writes it as PKCS#8 PEM
     */
    private static PublicKey loadOrCreateAccessKey(File file) throws IOException {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            if (file.isFile()) {
                try (PemReader reader = new PemReader(Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))) {
                    PemObject pem = reader.readPemObject();
                    RSAPrivateCrtKey key = (RSAPrivateCrtKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(pem.getContent()));
                    return keyFactory.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
                }
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            StringWriter text = new StringWriter();
            try (PemWriter writer = new PemWriter(text)) {
                writer.writeObject(new PemObject("PRIVATE KEY", keyPair.getPrivate().getEncoded()));
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            return keyPair.getPublic();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("failed to make the access key " + file, e);
        }
    }
}
