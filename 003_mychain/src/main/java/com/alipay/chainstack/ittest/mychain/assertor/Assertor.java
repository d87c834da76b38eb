/*
 * Static JUnit checks that compare expectations against the receipt in a TestResult: its result
 * code, its output bytes against an expected object's RLP encoding, its log count, and the topics
 * of all its logs compared as an unordered collection.
 */
package com.alipay.chainstack.ittest.mychain.assertor;

import com.alipay.chainstack.ittest.mychain.collector.TestResult;
import com.alipay.chainstack.jbcc.mychainx.model.IMychainObject;
import com.alipay.chainstack.jbcc.mychainx.model.log.LogModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Assertions;

/**
 * custom assertor
 *
 */
public class Assertor {

    public static void assertCodeEqual(long expectedCode, TestResult actualResult) {
        Assertions.assertEquals(expectedCode, actualResult.getReceiptModel().getResult());
    }

    public static void assertOutputEqual(IMychainObject<?> expectedOutput, TestResult actualResult) {
        Assertions.assertArrayEquals(expectedOutput.toRlp(), actualResult.getReceiptModel().getOutput());
    }

    public static void assertLogNumEqual(int expectedLogNum, TestResult actualResult) {
        Assertions.assertEquals(expectedLogNum, actualResult.getReceiptModel().getLogs().size());
    }

    /**
     * assert topics(unordered)
     */
    public static void assertTopicsEqual(List<String> expectedTopics, TestResult actualResult) {
        List<String> actualTopics = new ArrayList<>();
        // Topics from every log are merged into one list, so which log a topic came from is
        // ignored.
        for (LogModel logModel : actualResult.getReceiptModel().getLogs()) {
            actualTopics.addAll(logModel.getTopics());
        }
        // The size check comes first so the index loop cannot run past the actual list, and
        // duplicates count: expected [a, a] fails against actual [a].
        Assertions.assertEquals(expectedTopics.size(), actualTopics.size());
        // Sorting a copy leaves the caller's list in its original order and lets unmodifiable
        // lists be passed in.
        expectedTopics = new ArrayList<>(expectedTopics);
        Collections.sort(expectedTopics);
        Collections.sort(actualTopics);
        for (int i = 0; i < expectedTopics.size(); i++) {
            Assertions.assertEquals(expectedTopics.get(i),  actualTopics.get(i));
        }
    }

}
