/*
 * Inflates every listed layout in a bare AppCompatActivity with the app's support singletons set,
 * measures and lays out each one at 1080×1920, then resolves each id path and asserts that the
 * view exists and has the expected type. After the table, it checks the layout params of two views
 * and that the StMainStyle fonts loaded as real typefaces. It runs under the plain Robolectric
 * runner with a bare Application and native graphics, so the app itself is never started.
 */
package com.soldador.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.AppContext;
import com.soldador.support.fresco.FrescoDraweeView;
import com.soldador.support.view.CircleImageView;
import com.soldador.support.view.HeaderRefreshLayout;
import com.soldador.support.view.TypefaceTextView;
import com.soldador.support.view.contacts.ContactsAutoCompleteTextView;
import com.soldador.ui.main.StMainStyle;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each layout the code inflates inflates, measures and lays out, and holds the ids the code looks up
 * with the types it casts them to ("a/b" = b looked up inside a, "." = the root). The layouts whose views
 * need the started app (activity_dashboard_main(_tablet) with SubscriptionBanner, item_magazines, item_clip,
 * item_clipboard) are inflated by the feature tests that start it (StartTest, BannersTest, MagazinesTest, ClipsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutsTest {

    /**
     * Each row holds the layout name, then pairs of id path and expected class.
     * "magazines_container/magazines_list" finds the container in the root and then the list
     * inside it; "." stays on the root; an "android:" path always maps to android.R.id.text1.
     */
    private static final Object[][] LAYOUTS = {
        {"activity_splash"}, {"layout_bg_video"}, {"item_add_clipboard"},
        {"item_clipboard_transparent_header"}, {"item_generic_loading"},
        {"activity_kids_last_page", "kids_last_page_read_again", Button.class, "kids_last_page_close_reader", Button.class},
        {"dialog_app_rate", "app_rate_msg", TextView.class, "positive_btn", Button.class, "negative_btn", Button.class,
            "app_rate_dont_show", View.class, "app_rate_dont_show_checkbox", CheckBox.class},
        {"dialog_edit_clipboard", "board_edit_title", TextView.class, "board_name_edit", EditText.class,
            "remove_board_btn", View.class, "cancel_btn", View.class, "save_board_btn", View.class},
        {"dialog_gift_mag", "gift_image", View.class, "gift_title_text", TextView.class, "gift_load_spinner", ProgressBar.class,
            "gift_emails_text", ContactsAutoCompleteTextView.class, "gift_partial_error_text", TextView.class,
            "gift_description_text", EditText.class, "gift_send_button", Button.class,
            "gift_close_reader_container/gift_close_reader", View.class},
        {"dialog_image_show", "image_show_container", LinearLayout.class, "image_show_container/image_show", ImageViewTouch.class},
        {"dialog_kids_password", "kids_pwd_title", TextView.class, "kids_pwd_edit", EditText.class,
            "kids_pwd_clear_btn", View.class, "kids_pwd_save_btn", View.class, "kids_pwd_ok_btn", View.class},
        {"dialog_upgrade_account", "upgrade_account_title", TextView.class, "upgrade_account_description", TextView.class,
            "upgrade_account_go", View.class, "upgrade_account_cancel", Button.class},
        {"fragment_canvas_child_info", "info_image", ImageView.class, "info_description", TextView.class,
            "info_go_to_button", Button.class},
        {"fragment_categories_magazines", ".", FrameLayout.class, "categories_list", RecyclerView.class,
            "magazines_container", FrameLayout.class, "magazines_container/magazines_load_spinner", View.class,
            "magazines_container/magazines_wipe_refresh", SwipeRefreshLayout.class,
            "magazines_container/magazines_list", RecyclerView.class, "magazines_over_click_view", View.class},
        {"fragment_magazines", "magazines_load_spinner", View.class, "magazines_wipe_refresh", SwipeRefreshLayout.class,
            "magazines_wipe_refresh/magazines_list", RecyclerView.class},
        {"fragment_clipboards", ".", RelativeLayout.class, "clipboards_load_spinner", View.class,
            "clipboards_swipe_refresh", HeaderRefreshLayout.class, "clipboards_swipe_refresh/clipboards_list", RecyclerView.class,
            "clipboards_background_overlay", View.class, "clipboards_tutorial_container", FrameLayout.class},
        {"fragment_clips", "clips_empty_view", View.class, "clips_load_spinner", View.class,
            "clips_swipe_refresh", SwipeRefreshLayout.class, "clips_list", RecyclerView.class},
        {"fragment_clips_tutorial", "tutorial_pager", ViewPager.class, "pager_indicators_container", LinearLayout.class},
        {"fragment_clips_tutorial_slide", "tutorial_page_image", ImageView.class, "tutorial_page_text", TextView.class},
        {"fragment_settings", "settings_toolbar", Toolbar.class, "setting_profile/setting_text", TextView.class,
            "setting_profile/setting_email", TextView.class, "setting_profile/setting_image", FrescoDraweeView.class,
            "setting_select_profile", View.class, "setting_feedback/setting_image", ImageView.class,
            "setting_feedback/setting_text", TextView.class, "setting_parental_control/setting_image", ImageView.class,
            "setting_parental_control/setting_switch", SwitchCompat.class, "setting_logout/setting_image", ImageView.class,
            "setting_logout/setting_text", TextView.class, "setting_create_account_separator", View.class,
            "setting_create_account/setting_image", ImageView.class, "setting_create_account/setting_text", TextView.class},
        {"fragment_sidemenu", "menu_listview", ListView.class, "menu_top_shadow", View.class},
        {"fragment_title_info", ".", DrawerLayout.class, "drawer_layout", DrawerLayout.class,
            "right_drawer/title_info_recycler", RecyclerView.class, "right_drawer/load_spinner", View.class},
        {"item_category", "category_title", TextView.class},
        {"item_category_section", "category_section_text", TextView.class, "category_section_edit", TextView.class},
        {"item_sidemenu", "menu_item_image", ImageView.class, "menu_item_title", TextView.class},
        {"item_sidemenu_tablet", "menu_item_image", ImageView.class, "menu_item_title", TextView.class},
        {"spinner_item_dropdown", "android:text1", TypefaceTextView.class},
        {"toolbar_categories_title", ".", LinearLayout.class, "toggle_categories_btn", Button.class,
            "toggle_categories_btn_phone", View.class, "category_selected_text", TextView.class},
        {"toolbar_spinner", "toolbar_spinner", Spinner.class},
        {"view_android_contact_dropdown", "contact_name", TextView.class, "contact_email", TextView.class,
            "contact_image", CircleImageView.class},
        {"view_android_contact_token", ".", LinearLayout.class, "name", TextView.class},
        {"view_expandable_text", "expandable_view_text", TextView.class, "expandable_view_button", TextView.class,
            "expandable_view_gradient", View.class},
        {"view_soldador_loading", "soldador_progress", ProgressBar.class},
        {"view_subscription_banner", "banner_info_title", TextView.class, "banner_info_description", TextView.class,
            "banner_button", View.class, "banner_button_title", TextView.class, "banner_button_info", TextView.class},
        {"view_subscription_banner_phone", "banner_info_title", TextView.class, "banner_info_description", TextView.class,
            "banner_button", View.class, "banner_button_title", TextView.class, "banner_button_info", TextView.class},
    };

    @Test
    public void everyLayoutInflatesWithItsIdsAndTheFontsLoad() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // These static holders are filled before any inflation, because the custom views in these
        // layouts are constructed during inflate.
        AppContext.set(activity.getApplication());
        AppActivity.set(activity, new Handler(Looper.getMainLooper()));
        // Test mode keeps SoLoader from loading native libraries on the desktop JVM.
        SoLoader.setInTestMode();
        // Fresco must be initialized before a drawee view such as FrescoDraweeView is constructed,
        // and native code is disabled because it can't load here.
        Fresco.initialize(activity, ImagePipelineConfig.newBuilder(activity)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build());
        LayoutInflater inflater = LayoutInflater.from(activity);
        int exactly = View.MeasureSpec.EXACTLY;

        for (Object[] row : LAYOUTS) {
            String layout = (String) row[0];
            // getIdentifier returns 0 for an unknown name, and inflate then throws
            // Resources.NotFoundException, which fails the test on that layout.
            int res = activity.getResources().getIdentifier(layout, "layout", activity.getPackageName());
            // The two <merge> layouts go into the view type that inflates them.
            ViewGroup merge = layout.equals("view_expandable_text") ? new LinearLayout(activity)
                    : layout.equals("view_soldador_loading") ? new FrameLayout(activity) : null;
            // With a null parent, inflate returns the layout's own root; when it attaches to the
            // merge container, it returns the container, so root is the container that holds the
            // merged views.
            View root = merge == null ? inflater.inflate(res, null) : inflater.inflate(res, merge, true);
            // Exact specs force a phone-sized 1080×1920 pass whatever the root's own size
            // attributes say.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
            root.layout(0, 0, 1080, 1920);
            // i steps over the pairs: row[i] is the path and row[i + 1] the class.
            for (int i = 1; i < row.length; i += 2) {
                View view = root;
                for (String name : ((String) row[i]).split("/")) {
                    // Skipping "." leaves view on the root, so a row like ". FrameLayout" checks
                    // the root's own type.
                    if (name.equals(".")) continue;
                    int id = name.startsWith("android:") ? android.R.id.text1
                            : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                    // findViewById searches the view and its descendants, so a path narrows the
                    // search to one subtree: "setting_profile/setting_text" and
                    // "setting_feedback/setting_text" reach different views with the same id.
                    view = view.findViewById(id);
                    assertNotNull(layout + ": " + row[i], view);
                }
                // isInstance also accepts subclasses of the listed type.
                assertTrue(layout + ": " + row[i] + " is " + view.getClass(), ((Class<?>) row[i + 1]).isInstance(view));
            }
            if (layout.equals("fragment_sidemenu")) {
                assertTrue(root.findViewById(R.id.menu_top_shadow).getBackground() instanceof TransitionDrawable);
            }
        }
        // The layout params the code casts.
        View info = inflater.inflate(R.layout.fragment_canvas_child_info, null);
        assertTrue(info.findViewById(R.id.info_go_to_button).getLayoutParams() instanceof RelativeLayout.LayoutParams);
        View boards = inflater.inflate(R.layout.fragment_clipboards, null);
        assertTrue(boards.findViewById(R.id.clipboards_background_overlay).getLayoutParams() instanceof RelativeLayout.LayoutParams);

        // Each font must be non-null and not Typeface.DEFAULT.
        for (Typeface font : new Typeface[] {StMainStyle.FONT_STORYTEL_EUCLID_REGULAR, StMainStyle.FONT_LATO_BOLD,
                StMainStyle.FONT_LATO_REGULAR, StMainStyle.FONT_LATO_LIGHT}) {
            assertNotNull(font);
            assertNotSame(Typeface.DEFAULT, font);
        }
    }
}
