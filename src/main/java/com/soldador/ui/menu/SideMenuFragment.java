/*
 * Builds the side-drawer navigation list and swaps the content shown in the main canvas when an
 * entry is picked. The constructor fills mMenuElements, and onCreateView binds that list to a
 * ListView through a SideMenuAdapter; setMenuKidsMode later refills the same list and pushes it to
 * the adapter. Each load method replaces the canvas child straight away, then posts to mUiHandler
 * to close the drawer and check the matching row. selectItem stores the row position in
 * mLastSelectedIndex so the check can be restored when the view is rebuilt. setMainCanvas must be
 * called before any load method, and onCreateView must run before setEnabled,
 * setLastSelectedItemChecked or updateAdapterData.
 */
package com.soldador.ui.menu;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldador.biz.SoldadorBiz;
import com.soldador.global.stpo.Ton;
import com.soldador.main.DashboardActivity;
import com.soldador.main.R;
import com.soldador.statik.SoldadorAdmin;
import com.soldador.statik.SoldadorKids;
import com.soldador.statik.SoldadorSubscription;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.pillar.PillarContainer;
import com.soldador.ui.clip.ClipBoardsFragment;
import com.soldador.ui.kids.KidsMain;
import com.soldador.ui.magazine.MagazinesFragment;
import com.soldador.ui.main.MainCanvas;
import com.soldador.ui.main.canvaschild.IMainCanvasChild;
import com.soldador.ui.main.canvaschild.fragment.CanvasChildFragment;
import com.soldador.ui.settings.SettingsFragment;
import com.soldador.ui.settings.StSettings;

import java.util.ArrayList;
import java.util.List;

public class SideMenuFragment
        extends PillarContainer
        implements AdapterView.OnItemClickListener {

    /**
     * Activity captured in onCreateView and used only to build the adapter.
     */
    private Context mCtx;
    /**
     * Once created, the same list instance is cleared and refilled by both setup methods rather
     * than replaced.
     */
    private List<SideMenuElement> mMenuElements;
    private View mRoot;
    private ListView mMenuList;
    private SideMenuAdapter mAdapter;

    private MainCanvas mMainCanvas;

    /**
     * Position in mMenuElements of the row last selected through selectItem; starts at 0 and is
     * re-applied by setupView and setLastSelectedItemChecked.
     */
    private int mLastSelectedIndex;

    private View mTopShadow;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment.
     */
    private Handler mUiHandler = new Handler();

    /**
     * Filling the list here means mMenuElements is non-null before setupView creates the adapter
     * or onItemClick indexes into it.
     */
    public SideMenuFragment() {
        super();
        setupMainMenuElements();
    }

    public void setMainCanvas(MainCanvas mainCanvas){
        mMainCanvas = mainCanvas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the container attaches the returned view itself.
        mRoot = inflater.inflate(R.layout.fragment_sidemenu, container, false);
        mMenuList = (ListView)mRoot.findViewById(R.id.menu_listview);
        mCtx = getActivity();
        // Runs after mRoot and mCtx are set, because setupView reads both.
        setupView();
        return mRoot;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Without an attached activity there is no drawer to lock, so nothing changes.
        if (getActivity() == null) {
            return;
        }
        ((DashboardActivity)getActivity()).lockMenuClosed(!enabled);
        // The shadow's background must be a TransitionDrawable, and mTopShadow is only set in
        // setupView.
        TransitionDrawable drawable = (TransitionDrawable) mTopShadow.getBackground();
        if (enabled) {
            // Enabling plays the 170 ms transition backwards and removes the touch blocker.
            drawable.reverseTransition(170);
            mTopShadow.setOnTouchListener(null);
        } else {
            mTopShadow.setVisibility(View.VISIBLE);
            drawable.startTransition(170);
            // The listener returns true for every touch, so the visible shadow consumes taps on
            // the menu while it is disabled.
            mTopShadow.setOnTouchListener((v, event) -> true);
        }
    }

    public void closeMainMenu() {
        // Toggles only when the menu is visible, so calling this on a closed menu never opens it.
        if (getActivity() != null
                && getActivity() instanceof DashboardActivity
                && ((DashboardActivity)getActivity()).isMenuVisible()) {
            ((DashboardActivity)getActivity()).toggleMenu();
        }
    }

    public void loadMainView() {
        // A kids profile always gets a fresh KidsMain; any other profile lands on the magazines
        // view.
        if (SoldadorBiz.getProfileHandler().isActiveProfileForKids()) {
            loadKidsHome(true);
        } else {
            loadForcedMagazinesView();
        }
    }

    public void loadForcedClipsView() {
        // Delegates with a profile id of -1.
        loadForcedClipsView(-1);
    }

    public void loadForcedClipsView(int profileId) {
        // The canvas child is replaced synchronously on the calling thread; only the drawer and
        // row-check updates are deferred through the handler.
        mMainCanvas.setCanvasChild(new CanvasChildFragment()
                .setMainFragment(ClipBoardsFragment.newInstance(mMainCanvas, profileId))
                .setTitle(R.string.clips_boards_title)
                .setAllowOffline(true));

        // Update state on UI
        runOnUi(() -> {
            // Clean up and refresh menu
            closeMainMenu();
            selectItem(SideMenuElement.MenuItem.Clips);
        });
    }

    public void loadForcedMagazinesView() {
        // Same pattern as the clips view, but with the toolbar shown and offline use not allowed.
        mMainCanvas.setCanvasChild(new CanvasChildFragment()
                .setMainFragment(MagazinesFragment.newInstance(mMainCanvas))
                .setTitle(R.string.categories_all_magazines)
                .setShowToolbar(true)
                .setAllowOffline(false));

        // Update state on UI
        runOnUi(() -> {
            // Clean up and refresh menu
            closeMainMenu();
            selectItem(SideMenuElement.MenuItem.Magazines);
        });
    }

    private void showSettings() {
        Runnable openRun = () -> {
            // showSettings never changes mLastSelectedIndex, so this re-checks the row of the
            // content still shown rather than Account.
            setLastSelectedItemChecked();
            closeMainMenu();
            // Start Settings
            SettingsFragment.createAndShow();
        };
        // The password prompt appears only when the subscription is kids-only and a kids password
        // exists; otherwise settings open directly.
        if (SoldadorSubscription.isKidsOnly()
                && SoldadorKids.get().hasKidsPassword()) {
            // Ask for kids pass
            showKidsPasswordDialog(openRun);
        } else {
            // Open
            openRun.run();
        }
    }


    private void showKidsPasswordDialog(Runnable openRun) {
        StSettings.showKidsPwdChangeDialog(
                param -> {
                    // A null value from the dialog does nothing, and a wrong password shows a
                    // toast, so settings open only after a matching password.
                    if (param != null) {
                        // Check kids pass
                        if (SoldadorKids.get().checkKidsPassword((String) param)) {
                            openRun.run();
                        } else {
                            // Wrong pass!?
                            Ton.get().showToast(AppResources.getString(R.string.kids_wrong_pass), true, false);
                        }
                    }
                    // The callback must return a value, and nothing uses it here.
                    return null;
                }, false
        );
    }

    /**
     * With forceNewInstance false, an existing KidsMain is reused and its sliders reloaded; any
     * other child is replaced by a new KidsMain.
     */
    public void loadKidsHome(boolean forceNewInstance) {
        // Add new Kids main
        if (forceNewInstance) {
            mMainCanvas.setCanvasChild(new KidsMain());
        } else {
            IMainCanvasChild canvasChild = mMainCanvas.getCanvasChild();
            if (canvasChild != null
                    && canvasChild instanceof KidsMain) {
                ((KidsMain)canvasChild).loadLayoutAllSliders(mMainCanvas);
            } else {
                mMainCanvas.setCanvasChild(new KidsMain());
            }
        }
        // Update state on UI
        runOnUi(() -> {
            // Clean up and refresh menu
            closeMainMenu();
            selectItem(SideMenuElement.MenuItem.KidsHome);
        });
    }

    private void setupView() {
        // The adapter is created once and reused when the view is created again.
        if (mAdapter == null) {
            mAdapter = new SideMenuAdapter(mCtx, mMenuElements);
        }
        mMenuList.setAdapter(mAdapter);
        // Restores the check after the view is created again.
        mMenuList.setItemChecked(mLastSelectedIndex, true);
        mMenuList.setOnItemClickListener(this);
        mTopShadow = mRoot.findViewById(R.id.menu_top_shadow);
    }

    private void selectItem(SideMenuElement.MenuItem item) {
        // Linear scan for the first element with the given item; if none matches, the index and
        // the check stay unchanged.
        for (int y = 0; y < mMenuElements.size(); y ++) {
            if (mMenuElements.get(y).mItem == item) {
                mLastSelectedIndex = y;
                // Before onCreateView the list view is null, but the index is still recorded for
                // setupView to apply later.
                if (mMenuList != null) {
                    mMenuList.setItemChecked(y, true);
                }
                break;
            }
        }
    }

    public void setMenuKidsMode(boolean kidsMode) {
        setMenuKidsMode(kidsMode, null);
    }

    public void setMenuKidsMode(final boolean kidsMode, List<SideMenuElement> specificElements) {
        // Rebuilding the list and updating the adapter run together in one posted runnable, so the
        // adapter gets the refilled list right after it is rebuilt.
        runOnUi(() -> {
            if (kidsMode) {
                setupKidsElements(specificElements);
            } else {
                setupMainMenuElements();
            }
            updateAdapterData();
        });
    }

    public void setLastSelectedItemChecked() {
        mMenuList.setItemChecked(mLastSelectedIndex, true);
    }

    public void updateAdapterData() {
        mAdapter.updateData(mMenuElements);
    }

    public void setupMainMenuElements() {
        if (mMenuElements == null) {
            mMenuElements = new ArrayList<>();
        } else {
            mMenuElements.clear();
        }
        // Row order is Search, Admin (admins only), Magazines, Kids (unless magazines-only),
        // Favourites, Clips, Downloads, Account. For a non-admin without a magazines-only
        // subscription that is 7 rows with Magazines at 1; for an admin Magazines moves to 2,
        // which is why selectItem searches by item rather than by a fixed position.
        mMenuElements.add(
                new SideMenuElement(
                        SideMenuElement.MenuItem.Search,
                        R.string.general_search,
                        R.drawable.selector_search
                )
        );
        if (SoldadorAdmin.isAdmin()) {
            mMenuElements.add(
                    new SideMenuElement(
                            SideMenuElement.MenuItem.Admin,
                            0,
                            R.drawable.selector_kids
                    )
            );
        }
        mMenuElements.add(
                new SideMenuElement(
                        SideMenuElement.MenuItem.Magazines,
                        R.string.general_magazines,
                        R.drawable.selector_magazines
                )
        );
        if (!SoldadorSubscription.isMagazinesOnly()) {
            mMenuElements.add(
                    new SideMenuElement(
                            SideMenuElement.MenuItem.Kids,
                            R.string.kids_text,
                            R.drawable.selector_kids
                    )
            );
        }
        mMenuElements.add(
                new SideMenuElement(
                        SideMenuElement.MenuItem.Favourites,
                        R.string.general_favorites,
                        R.drawable.selector_favorites
                )
        );
        mMenuElements.add(
                new SideMenuElement(
                        SideMenuElement.MenuItem.Clips,
                        R.string.general_clips,
                        R.drawable.selector_clips
                )
        );
        mMenuElements.add(
                new SideMenuElement(
                        SideMenuElement.MenuItem.Downloads,
                        R.string.general_downloads,
                        R.drawable.selector_downloads
                )
        );
        mMenuElements.add(
                new SideMenuElement(
                        SideMenuElement.MenuItem.Account,
                        R.string.general_account,
                        R.drawable.selector_account
                )
        );
    }

    private void setupKidsElements(List<SideMenuElement> specificElements) {
        if (mMenuElements == null) {
            mMenuElements = new ArrayList<>();
        } else {
            mMenuElements.clear();
        }
        // Kids rows are KidsBack, Downloads and KidsHome, then any caller-supplied elements in
        // their given order, then Account when the subscription is kids-only. For example, two
        // extra elements on a kids-only subscription give 6 rows with Account at 5.
        mMenuElements.add(
                new SideMenuElement(
                        SideMenuElement.MenuItem.KidsBack,
                        R.string.kids_back_to_soldador,
                        R.drawable.selector_back
                )
        );
        mMenuElements.add(
                new SideMenuElement(
                        SideMenuElement.MenuItem.Downloads,
                        R.string.general_downloads,
                        R.drawable.selector_downloads
                )
        );
        mMenuElements.add(
                new SideMenuElement(
                        SideMenuElement.MenuItem.KidsHome,
                        R.string.kids_home,
                        R.drawable.selector_kids
                )
        );
        if (specificElements != null) {
            mMenuElements.addAll(specificElements);
        }
        if (SoldadorSubscription.isKidsOnly()) {
            mMenuElements.add(
                    new SideMenuElement(
                            SideMenuElement.MenuItem.Account,
                            R.string.general_account,
                            R.drawable.selector_account
                    )
            );
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The click position indexes mMenuElements directly, which matches the rows shown only
        // after the adapter has received the latest rebuild.
        SideMenuElement element = mMenuElements.get(i);
        switch (element.mItem) {
            // Items other than Magazines, Clips and Account are not handled here, and clicking
            // them does nothing.
            default:
                break;
            case Magazines:
                loadForcedMagazinesView();
                break;
            case Clips:
                loadForcedClipsView();
                break;
            case Account:
                showSettings();
                break;
        }
    }

    private void runOnUi(Runnable runnable) {
        // Posting defers the runnable until after the current message, even when called on the
        // handler's own thread.
        mUiHandler.post(runnable);
    }
}
