/*
 * Checks that VOUtils.copyRequestContext reads a VO's context through getReqContext and fills a
 * target RequestContext, turning names given as hex into identities and keeping the local-call
 * flag. It also checks that checkRequestVersion accepts the context's own version and throws
 * otherwise.
 */
package com.alipay.chainstack.jbcc.mychainx.util;

import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.request.RequestContext;

import org.junit.Assert;
import org.junit.Test;

/**
 * the request context of a REST VO is copied into the BAO request context.
 */
public class VOUtilsTest {

    /**
     * This class exposes nothing but getReqContext, which is all the VOUtils calls are given to
     * work with.
     */
    public static class VO {
        private final RequestContext reqContext = new RequestContext();

        public RequestContext getReqContext() {
            return reqContext;
        }
    }

    @Test
    public void copiesIdentitiesGivenAsHex() {
        VO vo = new VO();
        vo.getReqContext().setAccountNameHex(new NamedIdentity("alice").hexStrValue());
        vo.getReqContext().setContractNameHex(new NamedIdentity("demo").hexStrValue());
        vo.getReqContext().setLocalCall(true);
        vo.getReqContext().setVersion(2);

        RequestContext target = new RequestContext();
        VOUtils.copyRequestContext(vo, target);
        // The account was set as hex but comes back as an identity equal to one built from the
        // name "alice".
        Assert.assertEquals(new NamedIdentity("alice"), target.getAccount());
        Assert.assertEquals(new NamedIdentity("demo").hexStrValue(), target.getContractNameHex());
        Assert.assertTrue(target.isLocalCall());

        VOUtils.checkRequestVersion(vo, 2);
        // The context says version 2, so expecting 3 must throw a RuntimeException whose message
        // mentions "version".
        try {
            VOUtils.checkRequestVersion(vo, 3);
            Assert.fail();
        } catch (RuntimeException expected) {
            Assert.assertTrue(expected.getMessage().contains("version"));
        }
    }
}
