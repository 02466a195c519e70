/*
 * Three quality levels; declaration order makes the ordinal rank LOW lowest and HIGH highest.
 */
package com.lordevio.core.ffmpeg.entity

enum class Quality { LOW, MEDIUM, HIGH }
