/*
 * Declares a Retrofit GET for the special location list, which returns a wrapped list of
 * LocationChildBean that may be null; Content-Type defaults to JSON.
 */
package com.dalnetra.module_instruction.api

import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.net.ModulesObservableCall
import com.dalnetra.module_instruction.bean.LocationChildBean
import retrofit2.http.GET
import retrofit2.http.Header

interface InstructionApi {
    @GET("usercenter/location/getLocations/special")
    fun getLocationWhole(@Header("Content-Type")contentType:String = "application/json") : ModulesObservableCall<CommonEntry<List<LocationChildBean>?>>
}
