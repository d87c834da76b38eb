package com.antfinancial.mychain.baas.tool.restclient.model;

/**
 * Replacement of the BaaS REST client's Method, written for Chainstack from its callers:
 * the name of the operation a chain call asks the BaaS REST server for.
 */
public enum Method {
    QUERYLASTBLOCK,
    QUERYBLOCK,
    QUERYBLOCKBODY,
    QUERYTRANSACTIONFROMBLOCKCHAIN,
    QUERYRECEIPT,
    QUERYACCOUNT,
    QUERYCONTRACT,
    CREATEACCOUNT,
    DEPLOYCONTRACT,
    CALLCONTRACT,
    UPDATECONTRACT,
    DEPOSIT,
    /** reliable (order id keyed) wasm contract transaction */
    ASYNCWASMCONTRACTTX,
    /** reliable (order id keyed) deposit transaction */
    ASYNCDEPOSITTX
}
