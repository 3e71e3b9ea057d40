package org.tempuri;

/**
 * The request element Test of the Licitacija service (namespace http://tempuri.org/).
 */
public class Test {
}
