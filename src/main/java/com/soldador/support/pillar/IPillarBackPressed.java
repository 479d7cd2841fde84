/*
 * The contract between back-press senders and handlers: handlers are collected as event results,
 * and one of them is chosen by priority.
 */
package com.soldador.support.pillar;

import com.soldador.lib.happening.Happening;

/**
 * Back-press handler. Listeners of ON_BACK_PRESSED return one; StIPillarBackPressed calls the one
 * with the highest backPriority().
 */
public interface IPillarBackPressed {
    /**
     * Sent by PillarActivity (sender: its activity ID) and PillarDialog (sender: its back-stack
     * group ID) on a back press.
     */
    String ON_BACK_PRESSED = Happening.getEventName(IPillarBackPressed.class, "onBackPressed");

    /**
     * Higher values win when several listeners answer the same back press.
     */
    int backPriority();

    /**
     * @return true to run the default back handling as well, false when the press is consumed
     */
    boolean onBackPressed();
}
