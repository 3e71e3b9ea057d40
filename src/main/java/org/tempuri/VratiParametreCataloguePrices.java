package org.tempuri;

/**
 * The request element VratiParametreCataloguePrices of the Licitacija service (namespace http://tempuri.org/),
 * with the same fields as VratiParametre.
 */
public class VratiParametreCataloguePrices extends VratiParametre {
}
