package com.lordevio.ui.processing.presenter

import com.lordevio.core.ffmpeg.service.CommandBroadcastReceiver

/**
 * The screen that shows a running command: its progress, then its output or its error.
 */
interface ProcessView : CommandBroadcastReceiver.CommandListener
