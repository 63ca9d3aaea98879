/*
 * Status record of device, client, state and text, each nullable.
 */
package com.dalnetra.module_base.model

data class StatusData(var device_id:String?, var state:String?, var text:String?, var client_id:String?)
