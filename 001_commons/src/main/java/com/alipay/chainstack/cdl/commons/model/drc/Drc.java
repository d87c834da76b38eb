package com.alipay.chainstack.cdl.commons.model.drc;

import com.alipay.chainstack.cdl.commons.model.component.Interface;
import com.alipay.chainstack.cdl.commons.model.component.Log;
import com.alipay.chainstack.cdl.commons.model.component.Model;

import java.util.List;
import java.util.Map;

/**
 * The top-level DRC container.
 *
 */
public interface Drc {

    /**
     * Get all sub-elements of this drc.
     *
     * @return sub-elements, a list of, such as, views/Data
     */
    List<Object> getSubElements();

    /**
     * Returns code of init function.
     *
     * @return string
     */
    String initFunc();

    /**
     * Returns the macro of exported interfaces.
     *
     * @return string
     */
    String exportedInterfaces();

    /**
     * Returns the contract base class, such as "cstack::drc::security::DRC828Contract".
     *
     * @return contract base class
     */
    String contractClass();

    /**
     * merge another drc into this.
     *
     * @param another another drc
     */
    void merge(Drc another);

    /**
     * Get the interfaces of this drc.
     *
     * @return interfaces map
     */
    Map<String, Interface> getInterfaces();

    /**
     * Get the types (models) of this drc.
     *
     * @return the types map
     */
    Map<String, Model> getTypes();

    /**
     * Get the whole logs.
     *
     * @return map log
     */
    Map<String, Log> getLogs();

    /**
     * Whether current drc has built in meta.
     *
     * @return bool
     */
    boolean hasBuiltInMeta();

    /**
     * Get drc number.
     *
     * @return int
     */
    Integer getNumber();

    /**
     * Get drc name.
     *
     * @return string
     */
    String getName();
}
