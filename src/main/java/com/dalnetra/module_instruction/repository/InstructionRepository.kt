/*
 * Wraps training-plan calls to the IFlyHome SDK, plus one location request through RequestServer,
 * and exposes every result through MutableLiveData fields instead of return values. Each method
 * starts an asynchronous request, and its callback parses the string body with Gson or fastjson
 * and writes the outcome to one field, which observers read. Adding and updating a plan share
 * addInstruction, and whether the plan carries a token decides which result field receives the
 * answer. Failures become an empty list, null or an InstructionResult with code "1234", though
 * some paths only print and post nothing.
 */
package com.dalnetra.module_instruction.repository

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.ResponseCallback
import com.dalnetra.lib_base.http.SimpleCallback
import com.dalnetra.lib_net.ExceptionHandler
import com.dalnetra.lib_net.entry.CommonEntry
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_instruction.api.InstructionApi
import com.dalnetra.module_instruction.bean.InstructionData
import com.dalnetra.module_instruction.bean.InstructionOptType
import com.dalnetra.module_instruction.bean.InstructionOptTypeColumn
import com.dalnetra.module_instruction.bean.InstructionResult
import com.dalnetra.module_instruction.bean.LocationChildBean
import retrofit2.Call
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap

/**
 * service is used only by getLocationWhole; every other method calls static IFlyHome methods.
 */
class InstructionRepository(var service: RequestServer) {
    var instructionList = MutableLiveData<List<InstructionData>>()
    var addInstructionResult = MutableLiveData<InstructionResult>()
    var deleteInstructionResult = MutableLiveData<InstructionResult>()
    var updateInstructionResult = MutableLiveData<InstructionResult>()
    var instructionOptTypeList = MutableLiveData<List<InstructionOptType>>()
    /**
     * Holds null after any failed request or parse error, so observers must treat null as "no
     * detail".
     */
    var instructionDetail = MutableLiveData<InstructionData?>()
    /**
     * Maps a column name to the JSON text of that column's items, and it accumulates across
     * getInstructionTypeDetail calls.
     */
    var operationTypeSelectValueMap = MutableLiveData<HashMap<String, String>>()
    var locationBean = MutableLiveData<List<LocationChildBean>?>()

    /**
     * A non-successful response posts nothing, while transport failures and parse errors post an
     * empty list, so a call does not always produce a value.
     */
    fun getInstructionList() {
        IFlyHome.getTrainingPlanList(object : ResponseCallback {
            override fun onResponse(response: Response<String>) {
                if (response.isSuccessful) {
                    try {
                        Log.e("testOperation", "${response.body()}")
                        val t = Gson().fromJson<ArrayList<InstructionData>>(
                            "${response.body()}",
                            object : TypeToken<ArrayList<InstructionData>>() {}.type
                        )
                        if (t != null) {
                            instructionList.value = t
                        } else {
                            instructionList.value = ArrayList()
                        }
                    } catch (e: Exception) {
                        instructionList.value = ArrayList()
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                    instructionList.value = ArrayList()
            }
        })
    }

    /**
     * Serialises the whole plan with fastjson. The position argument is passed back unchanged in
     * the result so the caller can match it to a list row.
     */
    fun addInstruction(instructionData: InstructionData, position: Int) {
        val toJSONString = JSON.toJSONString(instructionData)
        val token = instructionData.token
        IFlyHome.addTrainingPlan(token, toJSONString, object : ResponseCallback {
            override fun onResponse(response: Response<String>) {
                if (response.isSuccessful) {
                    // An empty or null token means a new plan and goes to addInstructionResult,
                    // and any other token means an edit. For example, a token of "" reports an add
                    // and a token of "p1" reports an update.
                    if (TextUtils.isEmpty(token)) {
                        addInstructionResult.value = InstructionResult(
                            "${response.code()}", "${response.message()}", position
                        )
                    } else {
                        updateInstructionResult.value = InstructionResult(
                            "${response.code()}", "${response.message()}", position
                        )
                    }
                } else {
                    // msg stays "" when there is no error body or its text cannot be parsed.
                    var msg = ""
                    response.errorBody()?.run {
                        msg = try {
                            // the error body is read as a throwable to pick up its "message" field
                            JSON.parseObject(
                                this.string(), InstantiationError::class.java
                            )?.message ?: ""
                        } catch (e: Exception) {
                            ""
                        }
                    }

                    // Uses the same fixed code as onFailure, but takes its message from the error
                    // body.
                    if (TextUtils.isEmpty(token)) {
                        addInstructionResult.value =
                            InstructionResult(
                                1234.toString(), msg, position
                            )
                    } else {
                        updateInstructionResult.value =
                            InstructionResult(
                                1234.toString(), msg, position
                            )
                    }
                }
            }


            override fun onFailure(call: Call<String>, t: Throwable) {
                if (TextUtils.isEmpty(token)) {
                    // t.message can be null, so the posted result may carry a null message.
                    addInstructionResult.value = InstructionResult(
                        1234.toString(), t.message, position
                    )
                } else {
                    updateInstructionResult.value = InstructionResult(
                        1234.toString(), t.message, position
                    )
                }
            }
        })
    }

    /**
     * A successful body that parses to null leaves the previous detail in place, and every other
     * failure posts null.
     */
    fun getDetailInstruction(token: String) {
        IFlyHome.getPlanDetail(token, object : ResponseCallback {
            override fun onResponse(response: Response<String>) {
                if (response.isSuccessful) {
                    try {
                        val t = Gson().fromJson<InstructionData>(
                            "${response.body()}", InstructionData::class.java
                        )
                        if (t != null) {
                            instructionDetail.value = t
                        }
                    } catch (e: Exception) {
                        instructionDetail.value = null
                    }
                } else {
                    instructionDetail.value = null
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                instructionDetail.value = null
            }
        })
    }

    fun delInstruction(token: String, position: Int) {

        // deletePlan takes a list, so the single token is wrapped in one. An unsuccessful HTTP
        // response posts nothing.
        IFlyHome.deletePlan(ArrayList(listOf(token)), object : ResponseCallback {
            override fun onResponse(response: Response<String>) {
                if (response.isSuccessful) {
                    deleteInstructionResult.value =
                        InstructionResult("${response.code()}", "", position)

                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                deleteInstructionResult.value = InstructionResult(
                    1234.toString(), t.message, position
                )
                print(t)
            }
        })
    }

    /**
     * Parsed with fastjson. On any failure the previous list stays, and the error is only printed
     * to standard output.
     */
    fun getInstructionTypeList(execType: String) {
        IFlyHome.getPlanActionTypes(execType, object : ResponseCallback {
            override fun onResponse(response: Response<String>) {
                if (response.isSuccessful) {
                    try {
                        JSON.parseArray(
                            "${response.body()}",
                            InstructionOptType::class.java
                        )?.let { instructionOptTypeList.value = it }
                    } catch (e: Exception) {
                        print(e)
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                print(t)
            }
        })
    }

    /**
     * Loads the selectable values of one action type's columns and merges them into
     * operationTypeSelectValueMap.
     */
    fun getInstructionTypeDetail(execType: String, actionType: String) {
        IFlyHome.getPlanActionType(execType, actionType, object : ResponseCallback {
            override fun onResponse(response: Response<String>) {
                if (response.isSuccessful) {
                    Log.e("testOperation", "${response.body()}")
                    try {
                        // The map is created once and then filled in place, so entries from
                        // earlier calls stay. Observers are notified once this call's entries are
                        // in.
                        val map = operationTypeSelectValueMap.value ?: HashMap()
                        // For example, the columns [{column:"mode", items:[…]}, {column:"speed",
                        // items:null}] add "mode" with its items as JSON text and skip "speed".
                        Gson().fromJson<ArrayList<InstructionOptTypeColumn>>(
                            "${response.body()}",
                            object : TypeToken<ArrayList<InstructionOptTypeColumn>>() {}.type
                        ).forEach {
                            if (it.items != null) {
                                // A null column name throws here and lands in the catch, so
                                // nothing is posted. Because the map is the same object as the
                                // LiveData value, any entries already put in this call stay.
                                map.put(
                                    it.column!!,
                                    JSON.toJSONString(it.items)
                                )
                            }
                        }
                        operationTypeSelectValueMap.value = map
                    } catch (e: Exception) {
                        Log.e("testOperation", e.toString())
                    }
                }

            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                print(t)
            }
        })
    }

    /**
     * The observe callback posts the wrapper's entry list, which may itself be null. onError only
     * runs the base class handling, so locationBean keeps its last value.
     */
    fun getLocationWhole() {
        service.getApiService(InstructionApi::class.java).getLocationWhole().observe(object : SimpleCallback<CommonEntry<List<LocationChildBean>?>>() {
            override fun onSuccess(t: CommonEntry<List<LocationChildBean>?>?) {
                locationBean.value = t!!.entry
            }

            override fun onError(e: ExceptionHandler.ResponseThrowable?) {
                super.onError(e)
            }
        })
    }

}
