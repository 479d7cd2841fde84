/*
 * Robolectric tests of the dashboard's side menu, toolbar buttons, back handling and the offline
 * error page. Each test launches the dashboard for a seeded user, moves through the menu with
 * choose, and checks which fragment the main canvas shows through shown, or what the top dialog
 * is. Stored settings are wiped before and after every test so a menu choice or profile kept by
 * one test can't leak into another.
 */
package com.soldador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.ListView;

import com.soldador.lib.sleek.Sleek;
import com.soldador.support.pillar.PillarContainer;
import com.soldador.ui.clip.ClipBoardsFragment;
import com.soldador.ui.kids.search.KidsSearchDialog;
import com.soldador.ui.magazine.MagazinesFragment;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.canvaschild.fragment.CanvasChildInfoFragment;
import com.soldador.ui.menu.SideMenuElement;
import com.soldador.ui.menu.SideMenuElement.MenuItem;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** The side menu and the toolbar, back, and the error page. */
@RunWith(AppTestRunner.class)
public class NavigationTest {

    /**
     * Runs both before and after each test so stored state from any test class is gone on both
     * sides.
     */
    @Before
    @After
    public void clean() {
        SettingsTest.freshInstall();
    }

    @Test
    public void theMenuLeadsToMagazinesClipsAndAccountAndOfflineMagazinesShowTheErrorPage() {
        DashboardActivity a = Host.launch("1", "tok-paula-1");
        MainCanvas canvas = a.getMainCanvas();
        // The toolbar's menu button is a Sleek view, reached by reflection and tapped like the
        // user would.
        Host.tap(a, ReflectionHelpers.<Sleek>getField(canvas.getToolbar(), "mainMenuBtn"));
        assertTrue(a.isMenuVisible());
        a.onBackPressed(); // back closes the open menu first
        Host.frames(a, 10);
        assertFalse(a.isMenuVisible());
        // Back was used up by closing the menu, so the activity keeps running.
        assertFalse(a.isFinishing());

        // Choosing an item also closes the menu.
        choose(a, MenuItem.Clips);
        assertTrue(shown(canvas) instanceof ClipBoardsFragment);
        assertFalse(a.isMenuVisible());
        choose(a, MenuItem.Magazines);
        assertTrue(shown(canvas) instanceof MagazinesFragment);
        choose(a, MenuItem.Account);
        Dialog settings = Host.topDialog();
        // The settings dialog is recognised by its profile row.
        assertTrue(settings.findViewById(R.id.setting_select_profile) != null);
        settings.onBackPressed(); // the settings dialog takes back itself
        Host.frames(a, 20);
        assertFalse(settings.isShowing());

        // Magazines can't be shown offline: the error page, with its button.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        choose(a, MenuItem.Magazines);
        // The error page's button leads to downloads.
        assertTrue(shown(canvas) instanceof CanvasChildInfoFragment);
        Button action = a.findViewById(R.id.info_go_to_button);
        assertEquals(a.getString(R.string.general_go_to_downloads), action.getText().toString());
    }

    @Test
    public void backClosesTheTopCanvasDialogBeforeTheKidsMenu() {
        DashboardActivity a = Host.launch("4", "tok-kim-4"); // kids-only: kids home
        MainCanvas canvas = a.getMainCanvas();
        assertNull(canvas.getTopCanvasDialog()); // the splash has faded
        // The search button on the kids toolbar opens a canvas dialog.
        Host.tap(a, ReflectionHelpers.<Sleek>getField(canvas.getToolbar(), "kidsSearchBtn"));
        assertTrue(canvas.getTopCanvasDialog() instanceof KidsSearchDialog);

        // The first back closes that dialog and leaves the menu closed.
        a.onBackPressed();
        Host.frames(a, 20);
        assertNull(canvas.getTopCanvasDialog());
        assertFalse(a.isMenuVisible());
        a.onBackPressed(); // in kids mode back opens the menu
        Host.frames(a, 10);
        assertTrue(a.isMenuVisible());
    }

    // === helpers

    /** Opens the side menu and taps the item. */
    private static void choose(DashboardActivity a, MenuItem item) {
        // toggleMenu opens the menu, which the callers leave closed before each choice.
        a.toggleMenu();
        Host.frames(a, 10);
        ListView menu = a.findViewById(R.id.menu_listview);
        // Every row whose item matches is clicked, with a fresh row view from the adapter standing
        // in for the clicked child.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((SideMenuElement) menu.getAdapter().getItem(i)).mItem == item) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        // Thirty frames let the menu close and the new fragment show.
        Host.frames(a, 30);
    }

    /** The fragment the canvas shows. */
    private static PillarContainer shown(MainCanvas canvas) {
        return ReflectionHelpers.getField(canvas.getCanvasChild(), "mMainFragment");
    }
}
