package com.dalnetra.tracker.lifecycle

/**
 * 标记：提供埋点上下文的 Application
 */
interface ITrackerContext
