package com.alipay.chainstack.commons.jbcc.commons.utils;

import com.alipay.chainstack.commons.jbcc.commons.model.TraceableTxRequest;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;

import io.opentracing.Span;
import io.opentracing.Tracer;
import io.opentracing.propagation.Format;
import io.opentracing.propagation.TextMapAdapter;
import io.opentracing.util.GlobalTracer;

/**
 * opentracing helpers for transactions: tracing is on when a tracer is registered in {@link GlobalTracer}.
 */
public final class TraceUtil {

    public static final String TX_SPAN_PREFIX = "chainstack.tx.";

    private TraceUtil() {
    }

    /**
     * @return true when a tracer is registered
     */
    public static boolean isTraceEnabled() {
        return GlobalTracer.isRegistered();
    }

    /**
     * put the context of the active span into the trace info of the request.
     *
     * @param request transaction request
     */
    public static void injectTxTraceContext(TraceableTxRequest request) {
        Tracer tracer = GlobalTracer.get();
        Span active = tracer.activeSpan();
        if (active != null) {
            tracer.inject(active.context(), Format.Builtin.TEXT_MAP, new TextMapAdapter(request.getTraceInfo()));
        }
    }

    /**
     * start a span for a transaction sent by a client, child of the active span if any.
     *
     * @param tx         transaction
     * @param clientName name of the chain client
     * @return the started span
     */
    public static Span setupSpan(TransactionModel tx, String clientName) {
        Span span = GlobalTracer.get().buildSpan(TX_SPAN_PREFIX + clientName).start();
        span.setTag("tx.client", clientName);
        span.setTag("tx.type", tx.getTxType().name());
        return span;
    }

    /**
     * tag the span with the transaction it traced, and finish it.
     *
     * @param span span of the transaction
     * @param tx   transaction
     */
    public static void addTraceToTxRuntime(Span span, TransactionModel tx) {
        span.setTag("tx.hash", tx.getHash().hexStrValue());
        span.finish();
    }
}
