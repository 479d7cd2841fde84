/*
 * Lists the four device rotation states, each a singleton: two vertical, two landscape.
 */
package com.soldador.reader.models

sealed class DeviceRotationStatus {
    object Vertical: DeviceRotationStatus()
    object ReverseLandscape: DeviceRotationStatus()
    object ReverseVertical: DeviceRotationStatus()
    object Landscape: DeviceRotationStatus()
}
