package com.lordevio.v3.store.gpu

import android.os.SystemClock
import com.lordevio.core.filter.filters.BaseFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import java.nio.FloatBuffer

/**
 * Lets a GPUImageView draw one of the app's filters: each frame the filter draws the picture's
 * texture over the whole view, with the time since the adapter was made.
 */
class GpuFilterAdapter(private val filter: BaseFilter) : GPUImageFilter() {

    private val start = SystemClock.elapsedRealtime()

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        filter.setFrameSize(width, height)
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        filter.setTime((SystemClock.elapsedRealtime() - start) / 1000f)
        filter.draw(textureId, null)
    }

    override fun onDestroy() {
        filter.release()
        super.onDestroy()
    }
}
