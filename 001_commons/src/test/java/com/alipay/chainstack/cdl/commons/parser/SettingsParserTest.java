/*
 * Parses project settings, dependency lists and tool settings from YAML, writes each back to YAML
 * bytes and parses those bytes again, checking the same values both times. The project settings
 * cover one network of each of three kinds, with their accounts and keys. The last test reads a
 * package export list and checks that versions are grouped by package name and sorted by version.
 */
package com.alipay.chainstack.cdl.commons.parser;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.lang.LanguageType;
import com.alipay.chainstack.cdl.commons.settings.DependencySettings;
import com.alipay.chainstack.cdl.commons.settings.ProjectSettings;
import com.alipay.chainstack.cdl.commons.settings.compiler.impl.MyCdtCompilerSettings;
import com.alipay.chainstack.cdl.commons.settings.network.account.MyChainAccountSettings;
import com.alipay.chainstack.cdl.commons.settings.network.impl.direct.MyChainDirectNetworkSettings;
import com.alipay.chainstack.cdl.commons.settings.network.impl.docker.DockerNetworkSettings;
import com.alipay.chainstack.cdl.commons.settings.network.impl.rest.MyChainBaaSRestNetworkSettings;
import com.alipay.chainstack.cdl.commons.settings.tool.ToolSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * project settings, dependencies, tool settings, package export list.
 */
public class SettingsParserTest {

    /**
     * Used by both the first parse and the round trip, so both are held to exactly the same
     * values.
     */
    private static void assertProjectSettings(ProjectSettings settings) {
        assertEquals("Demo", settings.getName());
        assertEquals("JAVA", settings.getIntegrationLang());
        assertEquals("0.10.2", settings.getCompiler().getVersion());
        // The cast shows the compiler section is built as MyCdtCompilerSettings, the class that
        // carries the service URL.
        assertEquals("http://127.0.0.1:8090", ((MyCdtCompilerSettings) settings.getCompiler()).getServiceUrl());
        assertEquals("1.0.0", settings.getTemplate().getVersion());
        assertEquals("mychain/mychain-ce", settings.getDocker().getRepo());
        assertTrue(settings.getCodegen() != null);
        // The network keys must come back in file order: local, node, baas.
        assertEquals(Arrays.asList("local", "node", "baas"), Arrays.asList(settings.getNetworks().keySet().toArray()));

        // Each network's type selects its settings class; local is a docker network whose version
        // comes from its version key.
        assertEquals("latest", ((DockerNetworkSettings) settings.getNetworks().get("local")).getVersion());

        MyChainDirectNetworkSettings node = (MyChainDirectNetworkSettings) settings.getNetworks().get("node");
        assertEquals(Arrays.asList("127.0.0.1:18130"), node.getNodes());
        assertEquals("certs/client.key", node.getSslKey());
        assertEquals("123abc", node.getSslKeyPassword());
        assertEquals("certs/ca.crt", node.getCaCert());
        assertEquals("certs/trust.jks", node.getTrustStore());
        assertEquals("mychain", node.getTrustStorePassword());
        // Accounts are keyed by alias; admin is the default account and holds one key together
        // with its password.
        MyChainAccountSettings admin = (MyChainAccountSettings) node.getAccounts().get("admin");
        assertEquals("Administrator", admin.getName());
        assertTrue(admin.isDefaultAccount());
        assertEquals("keys/admin.pem", admin.getKeys().get(0).getPrivateKey());
        assertEquals("123abc", admin.getKeys().get(0).getPassword());
        MyChainAccountSettings tester = (MyChainAccountSettings) node.getAccounts().get("tester");
        assertEquals("0a1b2c", tester.getId());
        // An account that is not marked as default reads false.
        assertFalse(tester.isDefaultAccount());

        // The REST network carries its chain, KMS, tenant and access ids, the path of the access
        // secret and the cipher name.
        MyChainBaaSRestNetworkSettings baas = (MyChainBaaSRestNetworkSettings) settings.getNetworks().get("baas");
        assertEquals("http://127.0.0.1:8088", baas.getRestUrl());
        assertEquals("chain01", baas.getChainId());
        assertEquals("kms01", baas.getKmsId());
        assertEquals("tenant01", baas.getTenantId());
        assertEquals("access01", baas.getAccessId());
        assertEquals("keys/access.key", baas.getAccessSecret());
        assertEquals("ec", baas.getCipher());
        // Accounts of the REST network use the same account class as the direct network.
        assertEquals("User001", ((MyChainAccountSettings) baas.getAccounts().get("user")).getName());
    }

    @Test
    public void parsesProjectSettingsAndWritesThemBack() throws Exception {
        File file = new File(SettingsParserTest.class.getResource("/settings/project-settings.yaml").toURI());

        ProjectSettings settings = ProjectSettingsParser.parseYaml(file);
        assertProjectSettings(settings);

        // The output of toYamlBytes is fed straight back into parseYaml, so any field it drops
        // fails the shared assertions.
        ProjectSettings again = ProjectSettingsParser.parseYaml(ProjectSettingsParser.toYamlBytes(settings));
        assertProjectSettings(again);
    }

    @Test
    public void parsesDependenciesAndWritesThemBack() throws Exception {
        ParseContext context = new ParseContext();
        // The context is given the MYCHAIN_CPPWASM contract type before dependencies are parsed,
        // and the same context is reused for the round trip.
        context.setContractType(LanguageType.ContractType.MYCHAIN_CPPWASM);

        // A dependency may be a bare version string or a map with a version key; this one line
        // holds both forms.
        DependencySettings settings = DependencyParser.parseYaml(context,
            "dependencies: {drc-828-security: 1.0.0, drc-721-digital-asset: {version: 1.2.0}}\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("1.0.0", settings.getDependencies().get("drc-828-security").getVersion());
        // The map form gives no name, so the name is taken from the dependency's key.
        assertEquals("drc-721-digital-asset", settings.getDependencies().get("drc-721-digital-asset").getName());
        assertEquals("1.2.0", settings.getDependencies().get("drc-721-digital-asset").getVersion());

        DependencySettings again = DependencyParser.parseYaml(context, DependencyParser.toYamlBytes(settings));
        assertEquals("1.2.0", again.getDependencies().get("drc-721-digital-asset").getVersion());
        // The round trip keeps both entries.
        assertEquals(2, again.getDependencies().size());
    }

    @Test
    public void parsesToolSettingsAndWritesThemBack() throws Exception {
        // Tool settings come from two keys, remote_repo and local_repo.
        ToolSettings settings = ToolSettingsParser.parseYaml(
            "remote_repo: http://127.0.0.1:8081/packages\nlocal_repo: /tmp/cstack/packages\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("http://127.0.0.1:8081/packages", settings.getRemoteRepo());
        assertEquals("/tmp/cstack/packages", settings.getLocalRepo());

        ToolSettings again = ToolSettingsParser.parseYaml(ToolSettingsParser.toYamlBytes(settings));
        assertEquals("/tmp/cstack/packages", again.getLocalRepo());
    }

    @Test
    public void parsesPackageExportListInVersionOrder() {
        // The line that starts with # holds no package and is skipped.
        Map<String, Set<String>> packages = PackageExporterParser.parsMyChainCppWasmExportFile(
            "# exported packages\nfoo_1.10.0\nfoo_1.2.0\nbar_0.1.0\nbad_name_1.0\n".getBytes(StandardCharsets.UTF_8));

        // 1.2.0 comes before 1.10.0, so versions are compared numerically part by part; compared
        // as text, "1.10.0" would sort first.
        assertEquals(Arrays.asList("1.2.0", "1.10.0"), Arrays.asList(packages.get("foo").toArray()));
        assertEquals(Arrays.asList("0.1.0"), Arrays.asList(packages.get("bar").toArray()));
        // Only foo and bar are present: bad_name_1.0 adds no entry under either bad or bad_name.
        assertEquals(2, packages.size());
    }
}
