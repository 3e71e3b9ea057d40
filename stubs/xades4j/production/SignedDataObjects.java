/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * The data objects one signature covers.
 */
package xades4j.production;

import java.util.Arrays;
import java.util.List;

import xades4j.properties.DataObjectDesc;

public class SignedDataObjects {
    final List<DataObjectDesc> objects;

    public SignedDataObjects(DataObjectDesc... objects) {
        this.objects = Arrays.asList(objects);
    }
}
