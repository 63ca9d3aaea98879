/*
 * Collects analytics events in memory and posts them as JSON on a repeating timer. Each event
 * merges the common properties, the caller's params and the fixed type, project, mode and time
 * fields. trackView and trackPage turn taps and page views into such events. initialize hooks
 * activity resumes for automatic page tracking and starts the timer. Each run takes every queued
 * event and posts it to domain plus the path chosen by the event count. Until setService gives a
 * non-empty domain, each flush discards its events.
 */
package com.dalnetra.tracker

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.dalnetra.tracker.data.TrackerMode
import com.dalnetra.tracker.lifecycle.ITrack
import com.dalnetra.tracker.lifecycle.ITrackerHelper
import com.dalnetra.tracker.lifecycle.ITrackerIgnore
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * 埋点：事件带上公共属性排队，每隔上报间隔发送到埋点服务（一条发 trackPath，多条发 batchTrackPath）。
 * 类型 "0" 页面浏览，"1" 曝光，"2" 点击。
 */
object Tracker {
    /**
     * The common properties sent with every event. login and logout keep accountId here.
     */
    private val properties = mutableMapOf<String, Any?>()
    private val events = mutableListOf<Map<String, Any?>>()
    private var domain = ""
    private var trackPath = ""
    private var batchTrackPath = ""
    private var projectName = ""
    /**
     * The interval is in seconds, so the default of 300 is five minutes.
     */
    private var reportInterval = 300L
    private var mode = TrackerMode.RELEASE
    private val client by lazy { OkHttpClient() }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The Runnable reposts itself after each flush, so a new interval takes effect from the run
     * after it is set.
     */
    private val report = object : Runnable {
        override fun run() {
            flush()
            handler.postDelayed(this, reportInterval * 1000)
        }
    }

    fun addProperty(key: String, value: Any) {
        properties[key] = value
    }

    fun setService(domain: String, trackPath: String, batchTrackPath: String) {
        this.domain = domain
        this.trackPath = trackPath
        this.batchTrackPath = batchTrackPath
    }

    fun setProjectName(name: String) {
        projectName = name
    }

    /**
     * Seconds between two reports.
     */
    fun setReportInterval(seconds: Long) {
        reportInterval = seconds
    }

    fun setMode(mode: TrackerMode) {
        this.mode = mode
    }

    /**
     * Tracks each page that implements ITrack when it resumes, and starts the reports.
     */
    fun initialize(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = autoTrack(activity)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // Removing the callback first means a second initialize does not start a second timer.
        handler.removeCallbacks(report)
        handler.postDelayed(report, reportInterval * 1000)
    }

    fun login(userId: String?) {
        // A null user is stored as "0", the same value logout sets.
        properties["accountId"] = userId ?: "0"
    }

    fun logout() {
        properties["accountId"] = "0"
    }

    fun trackEvent(type: String, params: Map<String, Any?>) {
        // Later maps win. For example, params containing "type" to "x" are overridden by the type
        // argument, and params override any common property with the same key.
        val event = properties + params + mapOf("type" to type, "project" to projectName,
            "mode" to mode.name, "time" to System.currentTimeMillis())
        // The list is locked here and in flush, so events can be added from any thread.
        synchronized(events) { events.add(event) }
    }

    /**
     * A tap on the view.
     */
    fun trackView(view: View, params: Map<String, Any?>) {
        // For example, a view with id tv_bind is named "tv_bind", and a view with no id is named
        // by its class, such as "TextView".
        val name = if (view.id == View.NO_ID) view.javaClass.simpleName
        else view.resources.getResourceEntryName(view.id)
        trackEvent("2", params + ("view" to name))
    }

    /**
     * A view of the page (an activity or fragment), named and described by its ITrackerHelper.
     */
    fun trackPage(page: Any) {
        // A fragment that is not attached has no context, so the name falls back to the class name
        // and the params are empty.
        val context: Context? = (page as? Activity) ?: (page as? Fragment)?.context
        val helper = page as? ITrackerHelper
        // A page that is not an ITrackerHelper, or whose helper returns null, is also named by its
        // class.
        val name = context?.let { helper?.getTrackName(it) } ?: page.javaClass.simpleName
        val params = context?.let { helper?.getTrackProperties(it) } ?: emptyMap()
        trackEvent("0", params + ("page" to name))
    }

    fun setUserVisibleHint(fragment: Fragment, isVisibleToUser: Boolean) {
        // Tracking happens only when the fragment is already resumed, so a hint that arrives
        // before resume records nothing.
        if (isVisibleToUser && fragment.isResumed) autoTrack(fragment)
    }

    fun onHiddenChanged(fragment: Fragment, hidden: Boolean) {
        if (!hidden) autoTrack(fragment)
    }

    private fun autoTrack(page: Any) {
        // A page that implements ITrackerIgnore and returns true is skipped.
        if (page is ITrack && !(page is ITrackerIgnore && page.isIgnored())) page.track()
    }

    private fun flush() {
        // The list is copied and cleared under the lock, so events added while sending go into the
        // next batch.
        val batch = synchronized(events) { events.toList().also { events.clear() } }
        if (batch.isEmpty() || domain.isEmpty()) return
        // One event is posted as a JSON object to trackPath. Three events go as a JSON array of
        // three to batchTrackPath.
        val path = if (batch.size == 1) trackPath else batchTrackPath
        val json = if (batch.size == 1) JSON.toJSONString(batch[0]) else JSON.toJSONString(batch)
        val request = Request.Builder().url(domain + path)
            .post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json)).build()
        client.newCall(request).enqueue(object : Callback {
            // The batch was already removed from the queue, so a failed post is not retried.
            override fun onFailure(call: Call, e: IOException) {}
            // Closing the response releases its connection.
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }
}
