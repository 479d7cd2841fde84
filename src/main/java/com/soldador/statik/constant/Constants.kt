/*
 * Integer request and response codes 9001 to 9004 for reader and kids last-page activity results.
 */
package com.soldador.statik.constant

object Constants {
    const val RESPONSE_CODE_KIDS_READ_AGAIN: Int = 9001
    const val RESPONSE_CODE_CLOSE_READER: Int = 9002
    const val REQUEST_CODE_ACTIVITY_KIDS_LAST_PAGE = 9003
    const val RESPONSE_CODE_CLOSE_KIDS_LAST_PAGE = 9004
}
