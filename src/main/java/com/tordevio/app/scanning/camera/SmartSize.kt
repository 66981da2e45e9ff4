/*
 * Keeps the given size as passed and also exposes its long and short sides, so 1080 x 1920 and
 * 1920 x 1080 compare alike.
 */
package com.tordevio.app.scanning.camera

import android.util.Size

/**
 * A size with its long and short sides, whichever way round it was given.
 */
class SmartSize(width: Int, height: Int) {
    val size = Size(width, height)
    val long = maxOf(width, height)
    val short = minOf(width, height)

    constructor(size: Size) : this(size.width, size.height)

    /** The aspect held upright: short side over long side (e.g. 1080 x 1920 gives 0.5625). */
    fun portraitAspect(): Double = short.toDouble() / long.toDouble()

    /**
     * Prints the long side first, not width by height.
     */
    override fun toString() = "SmartSize(${long}x${short})"
}
