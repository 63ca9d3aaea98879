/*
 * Stand-in for the speaker, a device these machines lack: over Robolectric's Bluetooth shadows it
 * advertises as "XE-Sound-…" with service fff0 and takes the app's GATT links. On fff0/FFF4 it
 * answers "status" with "1" when it can be set up, the Wi-Fi ("id <ssid>\npwd <psw>") with
 * "<clientId>,<deviceId>", the device code ("code <code>") with "3" once it joined its home Wi-Fi
 * and was bound or "1" for a wrong password. The older service 1ff9/1ffa gives its device id to a
 * read and takes the whole setup in one text. Bound means the iFLYOS stand-in took the code
 * (POST /standin/speaker/bind), so the speaker then shows in the user's device list.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public final class Speaker {
    public static final String CLIENT_ID = "5f3e2a10";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final BluetoothDevice device;
    private final String deviceId, ssid, password;
    private final boolean ready;
    /** Out of reach: links to it fail. */
    private boolean away;
    private String gotSsid, gotPassword;

    /** A speaker with this id whose home Wi-Fi is ssid/password; not ready when it is not in setup mode. */
    public Speaker(String mac, String deviceId, boolean ready, String ssid, String password) {
        this.deviceId = deviceId;
        this.ready = ready;
        this.ssid = ssid;
        this.password = password;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("XE-Sound-" + deviceId);
        shadowOf(device).setGattConnectionInterceptor(this::linked);
    }

    public Speaker away() {
        away = true;
        return this;
    }

    /** Sends one advertisement, heard by the scans running now. */
    public Speaker advertise() {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(name.length + 1);
        ad.write(0x09);
        ad.write(name, 0, name.length);
        ad.write(new byte[]{3, 0x03, (byte) 0xf0, (byte) 0xff}, 0, 4);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), -50, 0);
        for (ScanCallback c : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            c.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return this;
    }

    private void linked(BluetoothGatt gatt) {
        ShadowBluetoothGatt g = shadowOf(gatt);
        g.addDiscoverableService(service(gatt, "0000fff0", "0000fff4", null));
        g.addDiscoverableService(service(gatt, "00001ff9", "00001ffa", deviceId));
        later(() -> {
            if (away) g.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            else g.notifyConnection(device.getAddress());
        });
    }

    private BluetoothGattService service(BluetoothGatt gatt, String service, String characteristic, String value) {
        BluetoothGattService s = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(characteristic),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE) {
            /* What the app writes arrives here as the characteristic's new value. */
            @Override
            public boolean setValue(byte[] data) {
                later(() -> take(gatt, this, new String(data, StandardCharsets.UTF_8)));
                return super.setValue(data);
            }
        };
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        if (value != null) c.setValue(value);
        s.addCharacteristic(c);
        shadowOf(gatt).allowCharacteristicNotification(c);
        return s;
    }

    private void take(BluetoothGatt gatt, BluetoothGattCharacteristic c, String message) {
        String reply = null, code = null;
        for (String line : message.split("\n")) {
            if (line.equals("status")) reply = ready ? "1" : "0";
            else if (line.startsWith("id ")) gotSsid = line.substring(3);
            else if (line.startsWith("pwd ")) gotPassword = line.substring(4);
            else if (line.startsWith("code ")) code = line.substring(5).split("\\*")[0];
        }
        if (code != null) reply = bind(code) ? "3" : "1";
        else if (message.startsWith("id ")) reply = CLIENT_ID + "," + deviceId;
        if (reply == null || !c.getUuid().equals(uuid("0000fff4"))) return;
        c.setValue(reply); // (the text form is the speaker's own: it does not come back to take)
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, c.getValue());
    }

    /** Joins the Wi-Fi it was given and, when that is its home one, hands the code to iFLYOS. */
    private boolean bind(String code) {
        if (!ssid.equals(gotSsid) || !password.equals(gotPassword)) return false;
        StandIn.call(StandIn.API + "standin/speaker/bind?device_code=" + code, "", null);
        return true;
    }

    private static UUID uuid(String head) {
        return UUID.fromString(head + "-0000-1000-8000-00805f9b34fb");
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
