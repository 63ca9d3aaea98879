/*
 * Supplies device identifiers through the InnerSupplier interface, with every query and lifecycle
 * method implemented natively. The constructor only stores the Context, and the Java code shown
 * never assigns the flag or identifier fields after construction.
 */
package com.bun.miitmdid.supplier.device;

import android.content.Context;

import com.bun.miitmdid.supplier.InnerSupplier;
import com.bun.miitmdid.utils.SupplierListener;

public class DeviceIdSupplier implements InnerSupplier {
    private Context context;
    private boolean supported=false;
    /**
     * Identifier fields start as empty strings, not null, so reading them before any native update
     * yields "" rather than null.
     */
    private String oaid="";
    private String vaid="";
    private String aaid="";
    private String udid="";

    public DeviceIdSupplier(Context context) {
        this.context = context;
    }

    // Accessors implemented in the native library
    static native Context access$6200(DeviceIdSupplier supplier);

    /**
     * Static accessors take the supplier instance explicitly, so they can act on a given object's
     * state without being instance methods.
     */
    static native String access$6700(DeviceIdSupplier supplier, String value);

    static native boolean access$6900(DeviceIdSupplier supplier, boolean value);

    static native String access$7000(DeviceIdSupplier supplier);

    static native boolean access$7100(DeviceIdSupplier supplier);

    /**
     * The getters have no Java body, and their results come from native code rather than from
     * reading these fields.
     */
    @Override
   public native String getOAID();

    @Override
  public    native String getVAID();

    @Override
    public native String getAAID();
    @Override
    public native String getUDID();
    @Override
  public    native boolean isSupported();

    @Override
 public     native void shutDown();
    @Override
  public    native void a(SupplierListener supplierListener);

    @Override
   public native boolean b();
}
