/*
 * Shows the end screen of a kids book and reports to the calling activity, through a result code,
 * how it was left. Two buttons choose read-again or close-reader. A tap anywhere the buttons don't
 * take closes only this screen, with its own code. Touch tracking keeps the down position and a
 * click flag across events, so a drag cancels the tap. Every exit goes through the overridden
 * finish, which plays the slide-out animation.
 */
package com.soldador.reader.kidslastpage

import android.app.Activity
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import com.soldador.main.R
import com.soldador.statik.constant.Constants

class KidsLastPageActivity : Activity() {

    /**
     * Set on each ACTION_DOWN and cleared once the finger moves more than 10 px on either axis;
     * mDownX and mDownY hold that down point.
     */
    private var isClick: Boolean = false
    private var mDownX: Float = 0f
    private var mDownY: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_kids_last_page)

        val readAgainButton = findViewById<Button>(R.id.kids_last_page_read_again)!!
        readAgainButton.setOnClickListener {
            setResult(Constants.RESPONSE_CODE_KIDS_READ_AGAIN)
            finish()
        }

        val closeReaderButton = findViewById<Button>(R.id.kids_last_page_close_reader)!!
        closeReaderButton.setOnClickListener {
            setResult(Constants.RESPONSE_CODE_CLOSE_READER)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        // Hides the status and navigation bars in sticky immersive mode. Applied on each resume,
        // so full screen is set again whenever the activity returns to the front.
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Receives only touches that no view in the layout handled, so presses on the two buttons
        // do not reach here. Always reports the event as consumed.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN-> {
                mDownX = event.x
                mDownY = event.y
                isClick = true

            }
            MotionEvent.ACTION_MOVE -> {
                if (isClick && isValidMoveAction(event)) {
                    isClick = false
                }
            }
            // CANCEL is treated like UP: either one ends the gesture as a tap if no large move
            // happened.
            MotionEvent.ACTION_CANCEL,MotionEvent.ACTION_UP -> {
                if (isClick) {
                    setResult(Constants.RESPONSE_CODE_CLOSE_KIDS_LAST_PAGE)
                    finish()
                }
            }
        }
        return true
    }

    private fun isValidMoveAction(event: MotionEvent): Boolean {
        val moveOffsetX = 10f
        val moveOffsetY = 10f
        // Example: down at (100, 100), then move to (105, 112). dx 5 is within 10, but dy 12
        // exceeds it, so the gesture counts as a move.
        return Math.abs(mDownX - event.x) > moveOffsetX ||
                Math.abs(mDownY - event.y) > moveOffsetY
    }


    override fun finish() {
        super.finish()
        // Exit uses slide_out with no enter animation, on all three result paths.
        overridePendingTransition(0, R.anim.slide_out)
    }
}
