/*
 * Abstract base shared by the concrete codegen settings classes; it declares no members.
 */
package com.alipay.chainstack.cdl.commons.settings.codegen.base;

public abstract class BaseCodegenSettings implements CodegenSettings {
}
