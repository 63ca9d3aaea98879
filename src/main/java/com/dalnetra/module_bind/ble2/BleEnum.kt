package com.dalnetra.module_bind.ble2

/** Where the Wi-Fi setup over Bluetooth stands. */
enum class BleEnum { INIT, WIFI_SENDED, CONNECT, DEVICECODE_SENDED, WAIT_RESULT, FAIL }
