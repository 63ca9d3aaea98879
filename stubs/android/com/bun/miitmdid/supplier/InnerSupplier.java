// Stand-in for the MSA device-id SDK (not served): the interface its native supplier implements.
package com.bun.miitmdid.supplier;

import com.bun.miitmdid.utils.SupplierListener;

public interface InnerSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();

    boolean isSupported();

    void shutDown();

    void a(SupplierListener supplierListener);

    boolean b();
}
