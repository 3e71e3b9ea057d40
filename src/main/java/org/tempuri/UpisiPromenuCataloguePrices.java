package org.tempuri;

/**
 * The request element UpisiPromenuCataloguePrices of the Licitacija service (namespace http://tempuri.org/),
 * with the same fields as UpisiPromenu.
 */
public class UpisiPromenuCataloguePrices extends UpisiPromenu {
}
