/*
 * Builds the reader's top menu bar: a full-width coloured background plus a row of icon buttons,
 * drawn and touchable only while the owning reader menu is visible. The buttons are chained from
 * right to left. More options is pinned to the background's right edge, then come view options,
 * search, table of contents and clip, each placed west of the one before it. The close button sits
 * alone at the left edge. Since each layout refers to a sleek created earlier, the property
 * initializers and init blocks must run in declaration order, and renderTextmodeButton can only
 * extend the chain once construction is done.
 */
package com.soldador.reader.draw.menu

import android.view.MotionEvent
import com.soldador.lib.sleek.Sleek
import com.soldador.lib.sleek.SleekCanvasInfo
import com.soldador.lib.sleek.base.SleekBaseComposite
import com.soldador.lib.sleek.base.SleekColorArea
import com.soldador.lib.sleek.contract.ISleekAnimRun
import com.soldador.lib.sleek.layout.SL
import com.soldador.lib.sleek.touch.ISleekTouchRun
import com.soldador.lib.sleek.touch.SleekTouchHandler
import com.soldador.main.R
import com.soldador.reader.draw.menu.options.MenuMoreOptionsDialog
import com.soldador.reader.draw.menu.options.MenuViewOptionsDialog
import com.soldador.reader.draw.menu.search.MenuSearchDialog
import com.soldador.reader.draw.menu.textmode.MenuTextmodeDialog
import com.soldador.support.app.resources.AppResources
import com.soldador.support.compat.CompatScreen
import com.soldador.support.sleekcanvas.base.SleekViewButton
import com.soldador.ui.main.StMainStyle

class ZreaderTopMenu(private val readerMenu: ZreaderMenu) : SleekBaseComposite(true, 1) {
    init {
        setDimensionIgnoreBounds(true)
        layout.setPostApplyRun(object : ISleekAnimRun {
            override fun run(info: SleekCanvasInfo) {
                // Runs after every layout pass, so the bar always spans the current canvas width
                // at the fixed height from CompatScreen.topMenuHeight; at a width of 1080 the
                // bounds become 0,0 to 1080 by that height.
                setSleekBounds(0f, 0f, info.width, CompatScreen.topMenuHeight.toInt())
            }
        })
    }

    /**
     * Fills the whole composite and serves as the anchor for every button's vertical centring and
     * for the left and right edge positions.
     */
    private val mBgArea: SleekColorArea = run {
        val a = SleekColorArea(-14932169, true, false, true, false, 0)
        a.touchHandler.setClickActionNone()
        a.layout.w(SL.W.MATCH_PARENT, 0, this).h(SL.H.MATCH_PARENT, 0, this)
        addSleek(a)
        return@run a
    }

    /**
     * First link of the right-to-left chain. Its dialog is added to this composite rather than the
     * canvas and is given the button itself.
     */
    private val moreOptionsButton: SleekViewButton = run {
        val parentCanvas = readerMenu.parentCanvas

        val b = SleekViewButton(AppResources.getBitmap(R.drawable.reader_more_options_button_on),
            AppResources.getBitmap(R.drawable.reader_more_options_button), false, true, false, 0)
        b.setClickActionRun(Runnable {
            addSleek(MenuMoreOptionsDialog(parentCanvas, b))
        })
        b.layout.x(SL.X.PARENT_RIGHT, StMainStyle.PADDING_SMALL, mBgArea)
            .y(SL.Y.POS_CENTER, 0, mBgArea, 0f)
        addSleek(b)
        return@run b
    }

    private val viewOptionsButton: SleekViewButton = run {
        val parentCanvas = readerMenu.parentCanvas

        val b = SleekViewButton(AppResources.getBitmap(R.drawable.reader_menu_settings_icon_on),
            AppResources.getBitmap(R.drawable.reader_menu_settings_icon), false, true, false, 0)
        b.setClickActionRun(Runnable {
            addSleek(MenuViewOptionsDialog(parentCanvas, b))
        })
        b.layout.x(SL.X.WEST_OF, StMainStyle.PADDING_SMALL, moreOptionsButton)
            .y(SL.Y.POS_CENTER, 0, mBgArea)
        addSleek(b)
        return@run b
    }

    private lateinit var clipIcon: SleekViewButton

    init {
        val parentCanvas = readerMenu.parentCanvas

        // Declared var because it is reassigned to the table of contents button, so the clip
        // button chains west of that button rather than of search.
        var leftAlignSleek: Sleek = run {
            val b = SleekViewButton(AppResources.getBitmap(R.drawable.reader_search_icon_on),
                AppResources.getBitmap(R.drawable.reader_search_icon), false, true, false, 0)
            b.setClickActionRun(Runnable {
                parentCanvas.addSleek(MenuSearchDialog(parentCanvas, parentCanvas.issueId))
            })
            b.layout.x(SL.X.WEST_OF, StMainStyle.PADDING_SMALL, viewOptionsButton)
                .y(SL.Y.POS_CENTER, 0, mBgArea)
            addSleek(b)
            return@run b
        }

        run {
            val b = SleekViewButton(AppResources.getBitmap(R.drawable.toc_icon_on),
                AppResources.getBitmap(R.drawable.toc_icon), false, true, false, 0)
            b.setClickActionRun(Runnable {
                parentCanvas.menuToc()
            })
            b.layout.x(SL.X.WEST_OF, StMainStyle.PADDING_SMALL, leftAlignSleek)
                .y(SL.Y.POS_CENTER, 0, mBgArea)
            addSleek(b)
            leftAlignSleek = b
        }

        run {
            val b = SleekViewButton(AppResources.getBitmap(R.drawable.reader_clip_icon_on),
                AppResources.getBitmap(R.drawable.reader_clip_icon), false, true, false, 0)
            // In kids mode the clip button is created but gets no click action and is not added,
            // yet clipIcon still refers to it.
            if (!parentCanvas.isKidsMode) {
                b.setClickActionRun(Runnable {
                    // Opens the clip area at the canvas centre; on a 1080 by 1920 canvas that is
                    // the point 540, 960.
                    parentCanvas.clipActivateArea.setActive(true, parentCanvas.width * 0.5f, parentCanvas.height * 0.5f)
                })
                b.layout.x(SL.X.WEST_OF, StMainStyle.PADDING_SMALL, leftAlignSleek)
                    .y(SL.Y.POS_CENTER, 0, mBgArea)
                addSleek(b)
            }
            clipIcon = b
        }

        run {
            val b = SleekViewButton(AppResources.getBitmap(R.drawable.menu_close_icon_on),
                AppResources.getBitmap(R.drawable.menu_close_icon), false, true, false, 0)
            b.layout.x(SL.X.PARENT_LEFT, StMainStyle.PADDING_SMALL, mBgArea)
                .y(SL.Y.POS_CENTER, 0, mBgArea)
            // Uses ISleekTouchRun instead of a Runnable so that it can hand a result code back to
            // the touch handler after menuBack.
            b.setClickActionRun(object : ISleekTouchRun {
                override fun onTouch(sleek: Sleek, handler: SleekTouchHandler, event: MotionEvent, info: SleekCanvasInfo): Int {
                    parentCanvas.menuBack()
                    return 2
                }
            })
            addSleek(b)
        }
    }

    override fun onSleekTouchEvent(event: MotionEvent, info: SleekCanvasInfo): Boolean {
        // The && short-circuits, so while the menu is hidden no child button sees the event and
        // false is returned.
        return readerMenu.isVisible && super.onSleekTouchEvent(event, info)
    }

    override fun isSleekReadyToDraw(): Boolean {
        // Skips drawing the whole bar, children included, whenever the reader menu is hidden.
        return readerMenu.isVisible
    }

    /**
     * Each call adds another button to the west of clipIcon, relying on the init block having
     * assigned it. Its click creates a MenuTextmodeDialog for the reader canvas with 0.
     */
    fun renderTextmodeButton() {
        val b = SleekViewButton(AppResources.getBitmap(R.drawable.textmode_icon_off),
            AppResources.getBitmap(R.drawable.textmode_icon), false, true, false, 0)
        b.setClickActionRun(Runnable {
            MenuTextmodeDialog(readerMenu.parentCanvas, 0)
        })
        b.layout.x(SL.X.WEST_OF, StMainStyle.PADDING_SMALL, clipIcon)
            .y(SL.Y.POS_CENTER, 0, mBgArea)
        addSleek(b)
    }
}
