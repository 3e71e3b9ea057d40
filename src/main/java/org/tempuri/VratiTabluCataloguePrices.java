package org.tempuri;

/**
 * The request element VratiTabluCataloguePrices of the Licitacija service (namespace http://tempuri.org/),
 * with the same fields as VratiTablu.
 */
public class VratiTabluCataloguePrices extends VratiTablu {
}
