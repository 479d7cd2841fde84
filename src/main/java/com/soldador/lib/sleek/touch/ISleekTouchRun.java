package com.soldador.lib.sleek.touch;

import android.view.MotionEvent;

import com.soldador.lib.sleek.Sleek;
import com.soldador.lib.sleek.SleekCanvasInfo;

/**
 * One step of a touch gesture handled by a {@link SleekTouchHandler}.
 */
public interface ISleekTouchRun {

    /**
     * @return 0 to keep the gesture; any other value lets it go: the handler stops tracking it and
     * the event is not consumed, so it goes on to the sleeks below.
     */
    int onTouch(Sleek sleek, SleekTouchHandler handler, MotionEvent event, SleekCanvasInfo info);
}
