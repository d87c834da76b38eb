/*
 * Runs JUnit 4 test classes and gives each test that extends ChainStackTestBase a TestBlockChain
 * before it runs. createTest builds the instance. If no chain is set yet, it reads network
 * settings from project-settings.yaml at the project root. It then attaches to the chosen network,
 * or creates a new chain when no network is configured.
 */
package com.alipay.chainstack.ittest.mychain.runner;

import com.alipay.chainstack.cdl.commons.parser.ProjectSettingsParser;
import com.alipay.chainstack.cdl.commons.settings.ProjectSettings;
import com.alipay.chainstack.cdl.commons.settings.network.base.NetworkSettings;
import com.alipay.chainstack.cdl.commons.utils.FileSearchUtils;
import com.alipay.chainstack.ittest.mychain.base.ChainStackTestBase;
import com.alipay.chainstack.ittest.mychain.chain.TestBlockChain;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * JUnit runner that finds or creates a TestChain attach current test instance.
 */
public class MyChainJunitRunner extends BlockJUnit4ClassRunner {

    /**
     * Creates a BlockJUnit4ClassRunner to run {@code clazz}
     *
     * @param clazz the test class
     * @throws InitializationError if the test class is malformed.
     */
    public MyChainJunitRunner(Class<?> clazz) throws InitializationError {
        super(clazz);
    }

    @Override
    protected Object createTest() throws Exception {
        Object testInstance = super.createTest();
        // Other test classes are returned unchanged, so for them the runner behaves like a plain
        // BlockJUnit4ClassRunner.
        if (!(testInstance instanceof ChainStackTestBase)) {
            return testInstance;
        }

        ChainStackTestBase chainStackTest = (ChainStackTestBase) testInstance;

        // A chain that is already set is kept; only a null one gets replaced.
        if (chainStackTest.getTestBlockChain() == null) {
            NetworkSettings networkSettings = getNetworkSettings();
            // Null settings mean no network was found, so a new chain is created instead of
            // attaching.
            TestBlockChain testBlockChain = networkSettings == null ? TestBlockChain.create() : TestBlockChain.attach(networkSettings);
            chainStackTest.setTestBlockChain(testBlockChain);
        }
        return chainStackTest;
    }

    protected NetworkSettings getNetworkSettings() throws IOException {
        Path projectRoot = FileSearchUtils.findProjectRoot();
        ProjectSettings projectSettings = ProjectSettingsParser.parseYaml(projectRoot.resolve("project-settings.yaml"));
        // The "network" system property, for example -Dnetwork=dev, picks a network by map key; an
        // unknown key yields null from the lookup.
        String network = System.getProperty("network");
        NetworkSettings networkSettings = null;
        // A null or empty networks map leaves the result null.
        if (MapUtils.isNotEmpty(projectSettings.getNetworks())) {
            if (StringUtils.isNotBlank(network)) {
                networkSettings = projectSettings.getNetworks().get(network);
            } else {
                // Without the property, the first entry in the map's iteration order is used.
                networkSettings = projectSettings.getNetworks().values().iterator().next();
            }
        }
        return networkSettings;
    }
}
