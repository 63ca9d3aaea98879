// Stand-in for the MSA device-id SDK (not served): the listener type its supplier takes.
package com.bun.miitmdid.utils;

public interface SupplierListener {
}
