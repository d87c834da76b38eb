/*
 * Reads a CDL contract file and a project settings file, taking both paths from the command line
 * or from defaults. It prints the contract's models, interfaces, logs and DRCs, and the C++ checks
 * generated for the fields of the Planet model. It then prints the project and network settings
 * and the settings written back to YAML.
 */
import com.alipay.chainstack.cdl.commons.context.CDLContext;
import com.alipay.chainstack.cdl.commons.model.component.Field;
import com.alipay.chainstack.cdl.commons.model.component.Interface;
import com.alipay.chainstack.cdl.commons.model.component.Log;
import com.alipay.chainstack.cdl.commons.model.component.Model;
import com.alipay.chainstack.cdl.commons.model.drc.BizViewDrc;
import com.alipay.chainstack.cdl.commons.model.drc.Drc;
import com.alipay.chainstack.cdl.commons.model.validation.BaseRule;
import com.alipay.chainstack.cdl.commons.parser.CDLParser;
import com.alipay.chainstack.cdl.commons.parser.ProjectSettingsParser;
import com.alipay.chainstack.cdl.commons.settings.ProjectSettings;
import com.alipay.chainstack.cdl.commons.settings.network.base.NetworkSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Example: parses a CDL contract file and a project-settings.yaml with 001_commons and prints what came out.
 * Usage: java -cp <001_commons classpath> example/cdl/ParseExample.java [cdl file] [project settings file]
 */
public class ParseExample {

    public static void main(String[] args) throws Exception {
        // The default paths are relative, so they resolve against the working directory. Giving
        // only a first argument replaces only the CDL file.
        File cdlFile = new File(args.length > 0 ? args[0] : "example/cdl/planet_cdl.yaml");
        File settingsFile = new File(args.length > 1 ? args[1] : "example/cdl/project-settings.yaml");

        CDLContext cdl = CDLParser.parseYaml(cdlFile);
        System.out.println("== CDL " + cdlFile);
        System.out.println("contract " + cdl.getContractName() + " (" + cdl.getContractType() + ", codec "
            + cdl.getCodec() + ", version " + cdl.getVersion() + ")");
        for (Model model : cdl.getAllModels().values()) {
            System.out.println("type " + model.getClassName() + " " + fields(model.getFields()));
        }
        for (Interface api : cdl.getAllInterfaces().values()) {
            System.out.println("interface " + api.getName() + " " + fields(api.getParams()) + " -> "
                + fields(api.getReturns()));
        }
        for (Log log : cdl.getAllLogs().values()) {
            System.out.println("log " + log.getTopicName() + " " + fields(log.getFields()));
        }
        for (Drc drc : cdl.getDrcs().getDrcCollection().values()) {
            // Only a BizViewDrc adds its bizview names; other DRCs print just their number, name
            // and init function.
            System.out.println("drc " + drc.getNumber() + " " + drc.getName() + ": init " + drc.initFunc()
                + (drc instanceof BizViewDrc ? ", bizviews " + ((BizViewDrc) drc).getBizViews().keySet() : ""));
        }
        System.out.println("contract base classes: " + cdl.getDrcs().getContractDrcBaseClasses());
        System.out.println("bal package: " + cdl.getCodeGen().getBal().getPackageName());
        // Written for a CDL that defines a model named Planet, whose fields are looked up by that
        // name.
        for (Field field : cdl.getModel("Planet").getFields()) {
            List<String> checks = new ArrayList<>();
            // A field with no rule group prints an empty list of checks.
            if (field.getRuleGroup() != null) {
                for (BaseRule rule : field.getRuleGroup().getBasicRules()) {
                    // The first argument is the field name as a quoted C++ string and the second
                    // is the expression being checked; for example, a field mass gives "mass" and
                    // mass.
                    checks.addAll(rule.getCppStatement("\"" + field.getName() + "\"", field.getName()));
                }
                for (BaseRule rule : field.getRuleGroup().getFlattenEachRulesAsGroup().getBasicRules()) {
                    // Each-rules check the elements of a field: a field tags gets "tags[i]" and
                    // tags[i], so these statements rely on an index i from the surrounding
                    // generated code.
                    checks.addAll(rule.getCppStatement("\"" + field.getName() + "[i]\"", field.getName() + "[i]"));
                }
            }
            System.out.println("C++ checks of Planet." + field.getName() + " (" + field.getType().getJavaType()
                + " / " + field.getType().getContractType() + "): " + checks);
        }

        ProjectSettings settings = ProjectSettingsParser.parseYaml(settingsFile);
        System.out.println();
        System.out.println("== project settings " + settingsFile);
        System.out.println("project " + settings.getName() + " (" + settings.getContractType() + ", "
            + settings.getIntegrationLang() + "), compiler " + settings.getCompiler().getVersion() + " at "
            + settings.getCompiler().getPath() + ", template " + settings.getTemplate().getVersion());
        for (Map.Entry<String, NetworkSettings> network : settings.getNetworks().entrySet()) {
            System.out.println("network " + network.getKey() + ": " + network.getValue().getType() + ", accounts "
                + (network.getValue().getAccounts() == null ? "[]" : network.getValue().getAccounts().keySet()));
        }
        System.out.println();
        System.out.println("== project settings written back");
        // Serialises the parsed settings again and decodes the bytes as UTF-8, showing what a
        // parse-and-write round trip keeps.
        System.out.print(new String(ProjectSettingsParser.toYamlBytes(settings), "UTF-8"));
    }

    /**
     * Formats each field as name:cdlType, adding :rule only when a raw validation rule is present,
     * for example id:string or age:int:<rule>.
     */
    private static List<String> fields(List<Field> fields) {
        List<String> result = new ArrayList<>();
        for (Field field : fields) {
            result.add(field.getName() + ":" + field.getCdlType()
                + (field.getRawValidationRule() == null ? "" : ":" + field.getRawValidationRule()));
        }
        return result;
    }
}
