/*
 * String constants naming events, grouped in the nested Event class. Each value is the event's
 * full dotted name, so every constant is a distinct string that senders and listeners can match
 * on.
 */
package com.soldador.statik.constant;

public class SoldadorBeacon {
    
    public static final class Event {
        //Main beacon object event
        public static final String KIDS_MAIN_LOAD_LAYOUT_ALL_SLIDERS = "SoldadorBeacon.event.KidsMain.loadLayoutAllSliders";
    
        public static final String KIDS_MAIN_UPDATE_READ_HISTORY_SLIDER = "SoldadorBeacon.event.KidsMain.updateReadHistorySlider";
    
        public static final String SUBSCRIPTION_TYPE_OR_CHANNEL_CHANGED = "SoldadorBeacon.event.subscriptionTypeOrChannelChanged";
    
        public static final String KIDS_TITLE_INFO_DL_MODE = "SoldadorBeacon.event.KidsTitleInfo.dlMode";
    }
    
}
