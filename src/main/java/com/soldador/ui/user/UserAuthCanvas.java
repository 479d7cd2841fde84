/*
 * Builds the sign-in and sign-up screens of a user account dialog on a scrollable SleekCanvas, and
 * sends the entered email and password to the account API. The constructor only prepares the
 * shared background, the loading overlay and the spinner, and adds nothing to the canvas, so
 * initUIsignIn or initUIsignUp must run before the form exists or any field is read. Each init
 * method clears the canvas and rebuilds every element, re-creating the email and password fields,
 * and the two screens switch to each other through text buttons. Submitting checks the input and
 * shows the loading overlay through setLoadingUI before calling ApiPod. The result listener
 * removes the overlay, then either passes the credentials to
 * UserAuthenticateDialog.setUserCredentials or shows an alert through Ton.
 */
package com.soldador.ui.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.soldador.global.stpo.Ton;
import com.soldador.lib.sleek.SleekCanvas;
import com.soldador.lib.sleek.animation.SAVfade;
import com.soldador.lib.sleek.base.SleekColorArea;
import com.soldador.lib.sleek.base.SleekParam;
import com.soldador.lib.sleek.base.androidui.SleekNativeEditText;
import com.soldador.lib.sleek.base.androidui.SleekNativeWrappedView;
import com.soldador.lib.sleek.base.scroller.SleekScrollerBase;
import com.soldador.lib.sleek.base.text.SleekViewText;
import com.soldador.lib.sleek.contract.ISleekDrawView;
import com.soldador.lib.sleek.layout.SL;
import com.soldador.main.R;
import com.soldador.pod.api.ApiPod;
import com.soldador.statik.SoldadorGuest;
import com.soldador.support.app.activity.AppActivity;
import com.soldador.support.app.resources.AppResources;
import com.soldador.support.compat.CompatScreen;
import com.soldador.support.pillar.StPillar;
import com.soldador.support.sleekcanvas.base.SleekSpinner;
import com.soldador.support.sleekcanvas.sleekviews.SleekImageIcon;
import com.soldador.support.sleekcanvas.statik.StSleekNativeEditText;
import com.soldador.support.view.StEditText;
import com.soldador.ui.main.StMainStyle;

public class UserAuthCanvas extends SleekCanvas {

    // Private member variables
    private final boolean smallScreenDevice;
    /**
     * Current overlay state, which setLoadingUI compares against so the overlay and spinner are
     * added or removed only once per change.
     */
    private boolean mLoadingUI = false;
    /**
     * Replaced on every screen rebuild. The lambdas that read these fields do so when they run, so
     * they always see the fields of the screen being shown.
     */
    private SleekNativeEditText mEmailInput, mPasswordInput;
    /**
     * Dialog handed to setUserCredentials once sign-in or sign-up succeeds.
     */
    private UserAuthenticateDialog mUserAuthenticateDialog;
    /**
     * Recreated by each init method with that screen's title text.
     */
    private SleekViewText titleLabel;
    /**
     * mBgArea is a transparent area that fills the canvas and serves as the layout anchor for
     * top-level elements. mLoadingArea is the full-canvas overlay that setLoadingUI adds and
     * removes.
     */
    private SleekColorArea mBgArea, mLoadingArea;
    /**
     * Rebuilt by both screens. Its tap opens the forgot-password dialog.
     */
    private TextButton mForgotPassButton;
    /**
     * Added and removed together with mLoadingArea by setLoadingUI.
     */
    private SleekSpinner mSleekSpinner;

    /** Constructor. */
    public UserAuthCanvas(Context context, UserAuthenticateDialog userAuthenticateDialog, int orientation, int canvasHeight) {
        // The orientation and canvas height go straight to SleekCanvas. Nothing else here depends
        // on them.
        super(context, orientation, canvasHeight);

        // Evaluated once, so both screens use the same margins for the life of this canvas.
        smallScreenDevice = !CompatScreen.isDeviceTablet(context);

        // Kept for the success path of the sign-in and sign-up listeners.
        mUserAuthenticateDialog = userAuthenticateDialog;

        // Set generated view id
        setId(StPillar.generateAndroidViewId());

        // Set canvas background to transparent
        setBackgroundColor(Color.TRANSPARENT);

        // The form is taller than some screens, so a scroller is installed before any element is
        // laid out.
        setSleekScroller(new SleekScrollerBase(true));

        // Created once and re-added by each init method after the canvas is cleared.
        mBgArea = new SleekColorArea(Color.TRANSPARENT, true, SleekParam.DEFAULT);
        // A PERCENT_CANVAS factor of 1f gives the full canvas width and height.
        mBgArea.getLayout()
                .w(SL.W.PERCENT_CANVAS, 0, null, 1f)
                .h(SL.H.PERCENT_CANVAS, 0, null, 1f);

        //
        // LOADING UI
        //

        mLoadingArea = new SleekColorArea(0xFF26292B, true, SleekParam.FIXED_DEFAULT_TOUCHABLE.newLoadable(false).newPriority(2147473646));
        // The overlay is built touchable but given no click action.
        mLoadingArea.getTouchHandler().setClickActionNone();
        // The overlay gets rounded corners of DIP_2.
        mLoadingArea.setRounded(true, StMainStyle.DIP_2);
        // Sized to the whole canvas, like mBgArea, so the overlay spans the full form.
        mLoadingArea.getLayout()
                .w(SL.W.PERCENT_CANVAS, 0, null, 1f)
                .h(SL.H.PERCENT_CANVAS, 0, null, 1f);

        // Spinner
        mSleekSpinner = new SleekSpinner(AppResources.getBitmap(R.drawable.spinner_gray), true, 2147473647);

    } // End of Constructor.


    /** Checks if String is in a valid email format. */
    public final static boolean isValidEmail(CharSequence text) {
        // TextUtils.isEmpty treats both null and "" as empty. Empty input returns false before the
        // pattern is used.
        if (TextUtils.isEmpty(text)) {
            return false;
        } else {
            // matches() requires the whole text to fit the pattern, not only a part of it.
            return Patterns.EMAIL_ADDRESS.matcher(text).matches();
        }
    } // End of method isValidEmail().


    /** Set UI Loading state. */
    private void setLoadingUI(boolean loadingState) {
        // Asking for the current state again is a no-op. This avoids adding the overlay twice or
        // removing elements that are not on the canvas.
        if (mLoadingUI == loadingState) return;
        mLoadingUI = loadingState;
        // Show loading UI
        if (mLoadingUI) {
            // Fade the loading overlay into view
            mLoadingArea.setSleekAnimView(new SAVfade(0, 200, 350L, mLoadingArea.getPaint(), ISleekDrawView.NO_DRAW));
            // The fade is attached before the overlay is added. The overlay goes in before the
            // spinner.
            addSleek(mLoadingArea);
            addSleek(mSleekSpinner);
        } else {
            // Hide loading UI
            removeSleek(mLoadingArea);
            // On hide, both elements are removed with no fade-out.
            removeSleek(mSleekSpinner);
        }
    } // End of method setLoadingUI().


    /**
     * Opens the forgot-password dialog with the email field's current text. That text is passed
     * unchecked and may be empty or malformed.
     */
    private void executeForgotPassword() {
        // mEmailInput is only set by the init methods, so this relies on a screen having been
        // built.
        UserForgotPasswordDialog dlg = new UserForgotPasswordDialog(getContext(), mEmailInput.getEditText().getText().toString());
        dlg.show();
    } // End of method executeForgotPassword().


    /**
     * Follows the same flow as executeSignIn but posts to POSTstorytelSession. Its password check
     * only rejects empty input and has no minimum length.
     */
    private void executeSignInStorytel(final String signInInputEmail, final String signInInputPassword) {

        // Verify email format.
        if (!isValidEmail(signInInputEmail)) {
            // Both validation failures return before setLoadingUI, so no overlay is left up when
            // the request is never sent.
            Ton.get().displayAlert(AppResources.getString(R.string.login_invalid_email));
            return;
        }
        // Is password input filled in?
        if (TextUtils.isEmpty(signInInputPassword)) {
            // Any non-empty password passes here, including a single character.
            Ton.get().displayAlert(AppResources.getString(R.string.login_fill_all_fields));
            return;
        }

        // Set loading state on UI
        setLoadingUI(true);

        // Authenticate user, API call
        ApiPod.get().POSTstorytelSession(true, signInInputEmail, signInInputPassword)
                .addListener(
                        result -> {
                            // Set loading state off of UI
                            setLoadingUI(false);
                            // Sanity checks
                            try {
                                // Every outcome starts with the overlay already removed. A missing
                                // data, authentication, code, token_key or token_secret key makes
                                // the JSON getter throw, and the catch shows the generic API
                                // alert.
                                if (result.isSuccessful() && result.hasPayload()) {
                                    // Payload array json
                                    if (result.getPayload().getJSONObject("data").getInt("code") == 100) {
                                        // token_key is read as an int and turned back into a
                                        // String for setUserCredentials. For example, 4711 becomes
                                        // "4711".
                                        int uid = result.getPayload().getJSONObject("data").getJSONObject("authentication").getInt("token_key");
                                        String token = result.getPayload().getJSONObject("data").getJSONObject("authentication").getString("token_secret");
                                        // Passes false as the second argument, where the sign-up
                                        // path passes true. The email is the one the user typed,
                                        // not one from the response.
                                        UserAuthenticateDialog.setUserCredentials(mUserAuthenticateDialog, false, signInInputEmail, token, String.valueOf(uid));
                                    } else {
                                        // A successful response whose data.code is anything other
                                        // than exactly 100 is reported as an unknown
                                        // email/password combination.
                                        Ton.get().displayAlert(AppResources.getString(R.string.login_user_pass_combo_nonexistant));
                                    }
                                } else if (result.isFailed() && result.getException() != null && (result.getException().getCode() == 404 || result.getException().getCode() == 401)) {
                                    // User does not exist OR wrong password
                                    Ton.get().displayAlert(AppResources.getString(R.string.login_user_pass_combo_nonexistant));
                                } else {
                                    // API error
                                    Ton.get().displayFailedApiCallAlert(true);
                                }
                            } catch (Exception e) {
                                // API error
                                Ton.get().displayFailedApiCallAlert(true);
                            }
                        },
                        AppActivity.getUiHandler());

    } // End of method executeSignInStorytel().

    /**
     * The standard sign-in path. It validates, shows the overlay, posts the session request and
     * handles the reply on the handler from AppActivity.getUiHandler().
     */
    private void executeSignIn(final String signInInputEmail, final String signInInputPassword) {

        // Verify email format.
        if (!isValidEmail(signInInputEmail)) {
            // Reached for null, empty or malformed emails. For example, "name@" fails the pattern
            // and nothing is sent.
            Ton.get().displayAlert(AppResources.getString(R.string.login_invalid_email));
            return;
        }
        // Is password input filled in?
        if (TextUtils.isEmpty(signInInputPassword) || !(signInInputPassword.length() >= 4)) {
            // Reached when the password is empty or shorter than 4 characters. "abc" has length 3
            // and fails the >= 4 test, while "abcd" passes.
            Ton.get().displayAlert(AppResources.getString(R.string.login_fill_all_fields));
            return;
        }

        // Set loading state on UI
        setLoadingUI(true);

        // Authenticate user, API call
        ApiPod.get().POSTuserSession(true, signInInputEmail, signInInputPassword)
                .addListener(
                        result -> {
                            // Set loading state off of UI
                            setLoadingUI(false);
                            // Sanity checks
                            try {
                                // The overlay is removed first, so it disappears in every branch
                                // below, including the exception branch.
                                if (result.isSuccessful() && result.hasPayload()) {
                                    // Payload array json
                                    if (result.getPayload().getJSONObject("data").getInt("code") == 100) {
                                        // Only reached when data.code equals 100. The
                                        // authentication object must then hold an integer
                                        // token_key and a string token_secret.
                                        int uid = result.getPayload().getJSONObject("data").getJSONObject("authentication").getInt("token_key");
                                        // token_secret is stored as the session token.
                                        String token = result.getPayload().getJSONObject("data").getJSONObject("authentication").getString("token_secret");
                                        // Hands the typed email, the secret and the stringified
                                        // key to the dialog as a sign-in (false).
                                        UserAuthenticateDialog.setUserCredentials(mUserAuthenticateDialog, false, signInInputEmail, token, String.valueOf(uid));
                                    } else {
                                        // A 2xx reply with a code other than 100 shows the same
                                        // alert as a 401 or 404 failure.
                                        Ton.get().displayAlert(AppResources.getString(R.string.login_user_pass_combo_nonexistant));
                                    }
                                } else if (result.isFailed() && result.getException() != null && (result.getException().getCode() == 404 || result.getException().getCode() == 401)) {
                                    // User does not exist OR wrong password
                                    Ton.get().displayAlert(AppResources.getString(R.string.login_user_pass_combo_nonexistant));
                                } else {
                                    // API error
                                    Ton.get().displayFailedApiCallAlert(true);
                                }
                            } catch (Exception e) {
                                // API error
                                Ton.get().displayFailedApiCallAlert(true);
                            }
                        },
                        AppActivity.getUiHandler());

    } // End of method executeSignIn().


    /**
     * Sign-up upgrades the current session's user rather than creating a new one. It needs a
     * session token and uid from Ton, and gets one through a guest login when none exists.
     */
    private void executeSignUp(final String signUpInputEmail, final String signUpInputPassword) {

        // Verify email format.
        if(!isValidEmail(signUpInputEmail)) {
            // Same email check as sign-in, done before any guest login so invalid input never
            // starts a network call.
            Ton.get().displayAlert(AppResources.getString(R.string.login_invalid_email));
            return;
        }
        // Is password input filled in?
        if (TextUtils.isEmpty(signUpInputPassword) || !(signUpInputPassword.length() >= 4)) {
            // Same 4-character minimum as sign-in. "12345" passes and "123" is rejected.
            Ton.get().displayAlert(AppResources.getString(R.string.login_fill_all_fields));
            return;
        }

        // Sign-up turns a guest into an account: without a session, log in as a guest first.
        if (Ton.get().getTokenUid() == null) {
            // The callback calls executeSignUp again, so the input is validated a second time with
            // the same values.
            SoldadorGuest.execGuestLogin(() -> {
                // Retries only when the guest login produced a session. If it did not, sign-up
                // ends quietly with no alert, and the retry cannot loop.
                if (Ton.get().getTokenUid() != null) executeSignUp(signUpInputEmail, signUpInputPassword);
            });
            // No loading overlay is shown while the guest login runs. It appears only on the
            // retried call.
            return;
        }

        // Set loading state on UI
        setLoadingUI(true);

        // Update the guest user with email and password
        ApiPod.get().PATCHusers(true, Integer.valueOf(Ton.get().getTokenUid().getUid()), signUpInputEmail, signUpInputPassword)
                .addListener(
                        result -> {
                            // Set loading state off of UI
                            setLoadingUI(false);
                            // Sanity Checks
                            try {
                                // On success the token and uid come from the existing session, not
                                // from the response. The true flag marks this as a sign-up.
                                if (result.isSuccessful() && result.hasPayload()) {
                                    // Success!
                                    UserAuthenticateDialog.setUserCredentials(mUserAuthenticateDialog, true, signUpInputEmail, Ton.get().getTokenUid().getToken(), Ton.get().getTokenUid().getUid());
                                } else {
                                    // API error
                                    if(result.isFailed() && result.getException() != null && result.getException().getCode() == 422) {
                                        // HTTP 422 is reported as an already existing account.
                                        Ton.get().displayAlert(AppResources.getString(R.string.login_account_already_exists));
                                    }
                                    else {
                                        // Any other failure, including failures with no exception
                                        // object, gets the generic API alert.
                                        Ton.get().displayFailedApiCallAlert(true);
                                    }
                                }
                            } catch (Exception e) {
                                // API error
                                Ton.get().displayFailedApiCallAlert(true);
                            }
                        },
                        AppActivity.getUiHandler());

    } // End of method executeSignUp().


    /** Initialize sign in UI. */
    public void initUIsignIn() {

        // Remove all sleeks
        removeAllSleek(false);
        // Called for both flag values so nothing from the previous screen stays on the canvas
        // before the rebuild.
        removeAllSleek(true);

        // Background
        addSleek(mBgArea);

        // ***
        //  Title Text.
        // ***

        int titleX = 0;
        // titleY also sets the logo box inset (twice titleY) and the offset of the bottom text
        // buttons (titleY - DIP_10). On a phone that gives DIP_40 and DIP_10.
        int titleY = smallScreenDevice?StMainStyle.DIP_20:StMainStyle.DIP_40;

        // Each element takes the next draw priority in creation order, so later-added elements get
        // later priorities.
        titleLabel = new SleekViewText(SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        titleLabel.setTextString(
                AppResources.getString(
                        R.string.login_sign_in))
                .setTextColor(0xFFADADAD)
                .setTextSize(StMainStyle.USER_AUTH_TITLE_TEXT_SIZE)
                .setTextLineHeight(StMainStyle.USER_AUTH_TITLE_TEXT_LINE_HEIGHT)
                .setTextTypeface(StMainStyle.FONT_LATO_BOLD)
                .setTextAlignInt(0x02)
                .initText();
        // titleX is 0, so the title spans the full width of mBgArea.
        titleLabel.getLayout()
                .y(SL.Y.PARENT_TOP, titleY, mBgArea)
                .w(SL.W.MATCH_PARENT, titleX, mBgArea)
                .h(SL.H.ABSOLUTE, StMainStyle.USER_AUTH_TITLE_TEXT_LINE_HEIGHT, null);
        addSleek(titleLabel);

        // ***
        //  Logo colored bg area.
        // ***

        // Bg
        SleekColorArea logoBgArea = new SleekColorArea(0xFF1C1F21, true, SleekParam.DEFAULT_TOUCHABLE.newPriority(getDrawPrioNext()));
        // The logo box gets rounded corners of DIP_4.
        logoBgArea.setRounded(true, StMainStyle.DIP_4);
        // Centred in mBgArea and placed DIP_40 below the title. Its height is the logo height plus
        // DIP_20, which leaves room around the centred icon.
        logoBgArea.getLayout()
                .x(SL.X.POS_CENTER, 0, mBgArea)
                .y(SL.Y.SOUTH_OF, StMainStyle.DIP_40, titleLabel)
                .w(SL.W.MATCH_PARENT, titleY + titleY, mBgArea)
                .h(SL.H.ABSOLUTE, StMainStyle.USER_AUTH_LOGO_HEIGHT + StMainStyle.DIP_20, null);
        addSleek(logoBgArea);

        // Logo icon
        SleekImageIcon logoIcon = new SleekImageIcon(AppResources.getBitmap(R.drawable.soldador_logo), false, false, false, getDrawPrioNext());
        // Centred on both axes inside logoBgArea, so it moves with that box.
        logoIcon.getLayout()
                .x(SL.X.POS_CENTER, 0, logoBgArea)
                .y(SL.Y.POS_CENTER, 0, logoBgArea)
                .w(SL.W.ABSOLUTE, StMainStyle.USER_AUTH_LOGO_WIDTH, null)
                .h(SL.H.ABSOLUTE, StMainStyle.USER_AUTH_LOGO_HEIGHT, null);
        addSleek(logoIcon);

        // ***
        //  Email Input Area
        // ***

        // Get x and y margin correct on different sized devices.
        int emailHorMarg = smallScreenDevice?StMainStyle.DIP_20:StMainStyle.DIP_85;
        // Gap between the logo box and the email field.
        int emailVertMarg = StMainStyle.DIP_30;
        // Fixed field height shared by the email outline and the email input.
        int emailHeight = StMainStyle.DIP_50;

        // Bg
        final SleekColorArea mInputEmailBGArea = new SleekColorArea(0xFFADADAD, true, SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        // STROKE style draws only the outline. The native input placed on top stays visible
        // through it.
        mInputEmailBGArea.getPaint().setStyle(Paint.Style.STROKE);
        mInputEmailBGArea.getPaint().setStrokeWidth(StMainStyle.DIP_1);
        // The post-apply run sets the corner radius to half the laid-out height, which gives a
        // pill shape. A 150 px tall outline gets a 75 px radius. It runs after layout because
        // getSleekH is only known then.
        mInputEmailBGArea.getLayout()
                .x(SL.X.PARENT_LEFT, emailHorMarg, mBgArea)
                .y(SL.Y.SOUTH_OF, emailVertMarg, logoBgArea)
                .w(SL.W.MATCH_PARENT, emailHorMarg + emailHorMarg, mBgArea)
                .h(SL.H.ABSOLUTE, emailHeight, null)
                .setPostApplyRun(drawInfo -> mInputEmailBGArea.setRounded(true, (int) (mInputEmailBGArea.getSleekH() / 2f)));
        // The outline is added before the input, so it takes the earlier priority.
        addSleek(mInputEmailBGArea);

        // Email
        mEmailInput = UserAuthCanvas.getSleekInputEditText(
                getDrawPrioNext(),
                false,
                AppResources.getString(R.string.login_email),
                () -> mPasswordInput.requestFocus());
        // With IME_ACTION_NEXT, the keyboard's action key runs the onEnter lambda. That lambda
        // focuses mPasswordInput, which is assigned further down but before any key press can
        // occur.
        mEmailInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Uses the same anchor, gap and height as the outline, so the input sits exactly inside
        // it.
        mEmailInput.getLayout()
                .x(SL.X.PARENT_LEFT, 0, mInputEmailBGArea)
                .y(SL.Y.SOUTH_OF, emailVertMarg, logoBgArea)
                .w(SL.W.MATCH_PARENT, 0, mInputEmailBGArea)
                .h(SL.H.ABSOLUTE, emailHeight, null);
        // The email input is added to the canvas after its outline.
        addSleek(mEmailInput);

        // ***
        //  Password Input Area
        // ***

        // Get x and y margin correct on different sized devices.
        int passwordHorMarg = 0; // Same as email
        // The password row sits DIP_14 below the email outline.
        int passwordVertMarg = StMainStyle.DIP_14;
        // The same DIP_50 height as the email field.
        int passwordHeight = StMainStyle.DIP_50;

        // Area
        final SleekColorArea inputPasswordAreaSc = new SleekColorArea(0xFFADADAD, true, SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        // Another stroke-only outline, matching the email one.
        inputPasswordAreaSc.getPaint().setStyle(Paint.Style.STROKE);
        inputPasswordAreaSc.getPaint().setStrokeWidth(StMainStyle.DIP_1);
        // Anchored to the email outline rather than mBgArea, so it inherits that outline's left
        // margin and width. passwordHorMarg stays 0.
        inputPasswordAreaSc.getLayout()
                .x(SL.X.PARENT_LEFT, passwordHorMarg, mInputEmailBGArea)
                .y(SL.Y.SOUTH_OF, passwordVertMarg, mInputEmailBGArea)
                .w(SL.W.MATCH_PARENT, 0, mInputEmailBGArea)
                .h(SL.H.ABSOLUTE, passwordHeight, null)
                .setPostApplyRun(drawInfo -> inputPasswordAreaSc.setRounded(true, (int) (inputPasswordAreaSc.getSleekH() / 2f)));
        // The password outline is added before its input.
        addSleek(inputPasswordAreaSc);

        // Input
        mPasswordInput = UserAuthCanvas.getSleekInputEditText(
                getDrawPrioNext(),
                true,
                AppResources.getString(R.string.login_password),
                () -> {
                    // Focus is cleared before the request starts.
                    mPasswordInput.clearFocus();
                    // Reads both fields at the moment the keyboard action fires.
                    executeSignIn(
                            mEmailInput.getEditText().getText().toString(),
                            mPasswordInput.getEditText().getText().toString());
                });
        // Same rectangle as inputPasswordAreaSc, so the text sits inside the outline.
        mPasswordInput.getLayout()
                .x(SL.X.PARENT_LEFT, passwordHorMarg, mInputEmailBGArea)
                .y(SL.Y.SOUTH_OF, passwordVertMarg, mInputEmailBGArea)
                .w(SL.W.MATCH_PARENT, 0, mInputEmailBGArea)
                .h(SL.H.ABSOLUTE, passwordHeight, null);
        // The password input goes on after its outline.
        addSleek(mPasswordInput);

        // ***
        //  Sign in button
        // ***

        // Get x and y margin correct on different sized devices.
        int buttonHorMarg = 0; // Same as email AND password
        // Same DIP_14 gap as between the two fields.
        int buttonVertMarg = StMainStyle.DIP_14;
        // Same DIP_50 height as the fields, so all three rows line up.
        int buttonHeight = StMainStyle.DIP_50;

        // Reads both fields when tapped, so it always submits the current screen's inputs.
        ColorButton signInBut = new ColorButton(SleekParam.DEFAULT.newPriority(getDrawPrioNext()),
                AppResources.getString(R.string.login_sign_in),
                true, 0xFF4EC48B, 0xFFFFFFFF, () ->
                executeSignIn(mEmailInput.getEditText().getText().toString(), mPasswordInput.getEditText().getText().toString()));
        // Placed below the password input and as wide as the email outline.
        signInBut.getLayout()
                .x(SL.X.PARENT_LEFT, buttonHorMarg, mInputEmailBGArea)
                .y(SL.Y.SOUTH_OF, buttonVertMarg, mPasswordInput)
                .w(SL.W.MATCH_PARENT, 0, mInputEmailBGArea)
                .h(SL.H.ABSOLUTE, buttonHeight, null);
        // The sign-in button is added after the password row.
        addSleek(signInBut);

        // ***
        //  Forgot Pass Button
        // ***

        mForgotPassButton = new TextButton(SleekParam.DEFAULT.newPriority(getDrawPrioNext()),
                AppResources.getString(R.string.account_forgot_password), 0xFF8F8F8F, 0xFFADADAD,
                () -> executeForgotPassword());
        // Takes the left half of the email column and sits titleY - DIP_10 from the bottom of
        // mBgArea. That is DIP_10 on phones and DIP_30 on tablets.
        mForgotPassButton.getLayout()
                .x(SL.X.PARENT_LEFT, 0, mInputEmailBGArea)
                .y(SL.Y.PARENT_BOTTOM, titleY - StMainStyle.DIP_10, mBgArea)
                .w(SL.W.PERCENT, StMainStyle.DIP_20, mInputEmailBGArea, 0.5f)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_40, null);
        // The forgot-password button goes on before the create-account button.
        addSleek(mForgotPassButton);

        // ***
        //  Go to create account Button
        // ***

        TextButton goToCreateAccountBut = new TextButton(SleekParam.DEFAULT.newPriority(getDrawPrioNext()),
                AppResources.getString(R.string.account_create), 0xFF8F8F8F, 0xFFADADAD,
                () -> {
                    // Rebuilds the whole canvas. New input fields are created, so text typed here
                    // is not carried over.
                    initUIsignUp();
                });
        // Mirrors the forgot-password button in the right half of the same column.
        goToCreateAccountBut.getLayout()
                .x(SL.X.PARENT_RIGHT, 0, mInputEmailBGArea)
                .y(SL.Y.PARENT_BOTTOM, titleY - StMainStyle.DIP_10, mBgArea)
                .w(SL.W.PERCENT, StMainStyle.DIP_20, mInputEmailBGArea, 0.5f)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_40, null);
        // The create-account button is the last element on the sign-in screen.
        addSleek(goToCreateAccountBut);

        // Load all created UI elements.
        loadAndUnloadSleekLists(false);

    } // End of method initUIsignIn().


    /** Initialize sign up UI. */
    public void initUIsignUp() {

        // Remove all sleeks
        removeAllSleek(false);
        // Clears the canvas for both flag values, as initUIsignIn does, before building the
        // sign-up screen.
        removeAllSleek(true);

        // Background
        addSleek(mBgArea);

        // ***
        //  Title Text.
        // ***

        int titleY = smallScreenDevice?StMainStyle.DIP_20:StMainStyle.DIP_40;

        // Same styling as the sign-in title, with different text.
        titleLabel = new SleekViewText(SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        titleLabel.setTextString(
                AppResources.getString(
                        R.string.account_create_your_account))
                .setTextColor(0xFFADADAD)
                .setTextSize(StMainStyle.USER_AUTH_TITLE_TEXT_SIZE)
                .setTextLineHeight(StMainStyle.USER_AUTH_TITLE_TEXT_LINE_HEIGHT)
                .setTextTypeface(StMainStyle.FONT_LATO_BOLD)
                .setTextAlignInt(0x02)
                .initText();
        // No x rule and a width margin of 0, the same as the sign-in title.
        titleLabel.getLayout()
                .y(SL.Y.PARENT_TOP, titleY, mBgArea)
                .w(SL.W.MATCH_PARENT, 0, mBgArea)
                .h(SL.H.ABSOLUTE, StMainStyle.USER_AUTH_TITLE_TEXT_LINE_HEIGHT, null);
        addSleek(titleLabel);

        // ***
        //  Logo colored bg area.
        // ***

        // Bg
        SleekColorArea logoBgArea = new SleekColorArea(0xFF1C1F21, true, SleekParam.DEFAULT_TOUCHABLE.newPriority(getDrawPrioNext()));
        // The logo box gets the same rounding as on the sign-in screen.
        logoBgArea.setRounded(true, StMainStyle.DIP_4);
        // The logo box uses the same centring, offsets and size as on sign-in.
        logoBgArea.getLayout()
                .x(SL.X.POS_CENTER, 0, mBgArea)
                .y(SL.Y.SOUTH_OF, StMainStyle.DIP_40, titleLabel)
                .w(SL.W.MATCH_PARENT, titleY + titleY, mBgArea)
                .h(SL.H.ABSOLUTE, StMainStyle.USER_AUTH_LOGO_HEIGHT + StMainStyle.DIP_20, null);
        // The logo box goes on after the title.
        addSleek(logoBgArea);

        // Logo icon
        SleekImageIcon logoIcon = new SleekImageIcon(AppResources.getBitmap(R.drawable.soldador_logo), false, false, false, getDrawPrioNext());
        // The logo is centred inside logoBgArea.
        logoIcon.getLayout()
                .x(SL.X.POS_CENTER, 0, logoBgArea)
                .y(SL.Y.POS_CENTER, 0, logoBgArea)
                .w(SL.W.ABSOLUTE, StMainStyle.USER_AUTH_LOGO_WIDTH, null)
                .h(SL.H.ABSOLUTE, StMainStyle.USER_AUTH_LOGO_HEIGHT, null);
        // The logo icon follows its box.
        addSleek(logoIcon);

        // ***
        //  Email Input Area
        // ***

        // Get x and y margin correct on different sized devices.
        int emailHorMarg = smallScreenDevice?StMainStyle.DIP_20: StMainStyle.DIP_85;
        // Same DIP_30 gap as on the sign-in screen.
        int emailVertMarg = StMainStyle.DIP_30;
        // Fields here are also DIP_50 tall.
        int emailHeight = StMainStyle.DIP_50;

        // Bg
        final SleekColorArea mInputEmailBGArea = new SleekColorArea(0xFFADADAD, true, SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        // Stroke-only outline, as on sign-in.
        mInputEmailBGArea.getPaint().setStyle(Paint.Style.STROKE);
        mInputEmailBGArea.getPaint().setStrokeWidth(StMainStyle.DIP_1);
        // Gets the same pill radius from its laid-out height.
        mInputEmailBGArea.getLayout()
                .x(SL.X.PARENT_LEFT, emailHorMarg, mBgArea)
                .y(SL.Y.SOUTH_OF, emailVertMarg, logoBgArea)
                .w(SL.W.MATCH_PARENT, emailHorMarg + emailHorMarg, mBgArea)
                .h(SL.H.ABSOLUTE, emailHeight, null)
                .setPostApplyRun(drawInfo -> mInputEmailBGArea.setRounded(true, (int) (mInputEmailBGArea.getSleekH() / 2f)));
        // On this screen both outlines are added before either input, so both take earlier
        // priorities than the inputs.
        addSleek(mInputEmailBGArea);

        // ***
        //  Password Background
        // ***

        // Get x and y margin correct on different sized devices.
        int passwordHorMarg = emailHorMarg;
        // DIP_14 gap below the email outline.
        int passwordVertMarg = StMainStyle.DIP_14;
        // Same DIP_50 height as the email row.
        int passwordHeight = StMainStyle.DIP_50;
        // Bg
        final SleekColorArea inputPasswordAreaSc = new SleekColorArea(0xFFADADAD, true, SleekParam.DEFAULT.newPriority(getDrawPrioNext()));
        // Outline only, like the email outline.
        inputPasswordAreaSc.getPaint().setStyle(Paint.Style.STROKE);
        inputPasswordAreaSc.getPaint().setStrokeWidth(StMainStyle.DIP_1);
        // Unlike the sign-in screen, this outline is anchored to mBgArea with passwordHorMarg =
        // emailHorMarg. That yields the same column as the email outline.
        inputPasswordAreaSc.getLayout()
                .x(SL.X.PARENT_LEFT, passwordHorMarg, mBgArea)
                .y(SL.Y.SOUTH_OF, passwordVertMarg, mInputEmailBGArea)
                .w(SL.W.MATCH_PARENT, passwordHorMarg + passwordHorMarg, mBgArea)
                .h(SL.H.ABSOLUTE, passwordHeight, null)
                .setPostApplyRun(drawInfo -> inputPasswordAreaSc.setRounded(true, (int) (inputPasswordAreaSc.getSleekH() / 2f)));
        // The second outline is added before the inputs.
        addSleek(inputPasswordAreaSc);

        // ***
        //  Email Area
        // ***

        // Email
        mEmailInput = UserAuthCanvas.getSleekInputEditText(
                getDrawPrioNext(),
                false,
                AppResources.getString(R.string.login_email),
                () -> mPasswordInput.requestFocus());
        // The keyboard action moves focus to the password field, as on sign-in.
        mEmailInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Placed in the same rectangle as the email outline.
        mEmailInput.getLayout()
                .x(SL.X.PARENT_LEFT, 0, mInputEmailBGArea)
                .y(SL.Y.SOUTH_OF, emailVertMarg, logoBgArea)
                .w(SL.W.MATCH_PARENT, 0, mInputEmailBGArea)
                .h(SL.H.ABSOLUTE, emailHeight, null);
        // The email input is added after both outlines.
        addSleek(mEmailInput);

        // ***
        //  Password Input Area
        // ***

        mPasswordInput = UserAuthCanvas.getSleekInputEditText(
                getDrawPrioNext(),
                true,
                AppResources.getString(R.string.login_password),
                () -> {
                    // Focus is cleared before the sign-up request.
                    mPasswordInput.clearFocus();
                    // The keyboard action on this screen runs sign-up, not sign-in.
                    executeSignUp(
                            mEmailInput.getEditText().getText().toString(),
                            mPasswordInput.getEditText().getText().toString());
                });
        // Pinned to the top-left of its outline with the same width and a DIP_50 height, so it
        // fills the outline.
        mPasswordInput.getLayout()
                .x(SL.X.PARENT_LEFT, 0, inputPasswordAreaSc)
                .y(SL.Y.PARENT_TOP, 0, inputPasswordAreaSc)
                .w(SL.W.MATCH_PARENT, 0, inputPasswordAreaSc)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_50, null);
        // The password input is added after its outline.
        addSleek(mPasswordInput);

        // ***
        //  Sign UP button
        // ***

        // Get x and y margin correct on different sized devices.
        int buttonHorMarg = passwordHorMarg;
        // Same DIP_14 gap as between the fields.
        int buttonVertMarg = StMainStyle.DIP_14;
        // The button height matches the fields.
        int buttonHeight = StMainStyle.DIP_50;

        // Submits the current fields through executeSignUp, which may first run a guest login.
        ColorButton signUpBut = new ColorButton(SleekParam.DEFAULT.newPriority(getDrawPrioNext()),
                AppResources.getString(R.string.account_create_with_email),
                true, 0xFF4EC48B, 0xFFFFFFFF, () ->
                executeSignUp(mEmailInput.getEditText().getText().toString(), mPasswordInput.getEditText().getText().toString()));
        // Anchored to mBgArea with twice buttonHorMarg subtracted, matching the email and password
        // column.
        signUpBut.getLayout()
                .x(SL.X.PARENT_LEFT, buttonHorMarg, mBgArea)
                .y(SL.Y.SOUTH_OF, buttonVertMarg, mPasswordInput)
                .w(SL.W.MATCH_PARENT, buttonHorMarg + buttonHorMarg, mBgArea)
                .h(SL.H.ABSOLUTE, buttonHeight, null);
        // The sign-up button is added to the canvas here.
        addSleek(signUpBut);

        // ***
        //  Terms of service and privacy statement links.
        // ***

        int linkMarg = StMainStyle.DIP_10;

        // The anchor tags are passed as format arguments to the string resource. Html.fromHtml
        // then turns the marked parts into link spans.
        SleekNativeWrappedView<TextView> linkTextView = UserAuthCanvas.getNativeLinkTextView(
                getDrawPrioNext(),
                Html.fromHtml(
                        AppResources.getString(
                                R.string.account_privacy_tos,
                                "<a href=\"https://www.reader.example/user-agreement\">", "</a>",
                                "<a href=\"https://www.reader.example/privacy-policy\">", "</a>")));
        // Placed DIP_10 below the sign-up button, as wide as it, with a fixed DIP_100 height.
        linkTextView.getLayout()
                .x(SL.X.PARENT_LEFT, 0, signUpBut)
                .y(SL.Y.SOUTH_OF, linkMarg, signUpBut)
                .w(SL.W.MATCH_PARENT, 0, signUpBut)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_100, null);
        // The link text is added after the sign-up button.
        addSleek(linkTextView);

        // ***
        //  Forgot Pass Button
        // ***

        mForgotPassButton = new TextButton(SleekParam.DEFAULT.newPriority(getDrawPrioNext()),
                AppResources.getString(R.string.account_forgot_password), 0xFF8F8F8F, 0xFFADADAD,
                () -> executeForgotPassword());
        // Anchored to signUpBut instead of the email outline, taking its left half.
        mForgotPassButton.getLayout()
                .x(SL.X.PARENT_LEFT, 0, signUpBut)
                .y(SL.Y.PARENT_BOTTOM, titleY - StMainStyle.DIP_10, mBgArea)
                .w(SL.W.PERCENT, StMainStyle.DIP_20, signUpBut, 0.5f)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_40, null);
        // The forgot-password button is added before the sign-in button.
        addSleek(mForgotPassButton);

        // ***
        //  Sign In button
        // ***

        TextButton singInBut = new TextButton(SleekParam.DEFAULT.newPriority(getDrawPrioNext()),
                AppResources.getString(R.string.login_sign_in), 0xFF8F8F8F, 0xFFADADAD,
                () -> {
                    // Rebuilds the sign-in screen. The text entered here is dropped with the old
                    // fields.
                    initUIsignIn();
                });
        // Takes the right half of the sign-up button's width, level with the forgot-password
        // button.
        singInBut.getLayout()
                .x(SL.X.PARENT_RIGHT, 0, signUpBut)
                .y(SL.Y.PARENT_BOTTOM, titleY - StMainStyle.DIP_10, mBgArea)
                .w(SL.W.PERCENT, StMainStyle.DIP_20, signUpBut, 0.5f)
                .h(SL.H.ABSOLUTE, StMainStyle.DIP_40, null);
        // The sign-in text button is the last element of the sign-up screen.
        addSleek(singInBut);

        // Load all created UI elements.
        loadAndUnloadSleekLists(false);

    } // End of method initUIsignUp().


    /**
     * Shared factory for both screens' inputs. The password flag picks the input type, and onEnter
     * is handed to StSleekNativeEditText.create as its last argument.
     */
    static SleekNativeEditText getSleekInputEditText(int drawPrio, boolean password, String hint, Runnable onEnter) {
        // Creates the native edit text wrapper with the given hint, draw priority, style values
        // and onEnter action.
        SleekNativeEditText inputText = StSleekNativeEditText.create(false, drawPrio, hint, 0xFF8F8F8F, 0, null, 0xFFADADAD, StMainStyle.DIP_14, StMainStyle.DIP_20, StMainStyle.FONT_LATO_REGULAR, false, false, onEnter);
        // A password input type for the password field, an email input type otherwise.
        if (password) StEditText.setInputTypePassword(inputText.getEditText(), StMainStyle.FONT_LATO_REGULAR);
        else StEditText.setInputTypeEmail(inputText.getEditText());
        // Centres the typed text inside the pill outline.
        inputText.getEditText().setGravity(Gravity.CENTER);
        inputText.getEditText().addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Returns the wrapper. The caller sets its layout and adds it to the canvas.
        return inputText;
    } // End of method getSleekInputEditText().


    /**
     * Wraps a plain Android TextView so native link clicks work inside the canvas. It uses
     * AppActivity.get() as the context rather than the canvas's own.
     */
    private static SleekNativeWrappedView<TextView> getNativeLinkTextView(int drawPrio, CharSequence text) {
        // Create textview
        TextView textViewNative = new TextView(AppActivity.get());
        // The wrapper holds the TextView instance configured below, so settings made after
        // wrapping still apply.
        SleekNativeWrappedView<TextView> textViewWrapper = new SleekNativeWrappedView<>(AppActivity.get(), true, textViewNative, SleekParam.DEFAULT_TOUCHABLE.newPriority(drawPrio));

        // Sets the text
        textViewNative.setText(text);

        // Sets color of regular text
        textViewNative.setTextColor(0xFF8F8F8F);

        // Sets the textview text size
        textViewNative.setTextSize(TypedValue.COMPLEX_UNIT_PX, StMainStyle.USER_AUTH_BUTTON_TEXT_SIZE);

        // Sets the default line height
        textViewNative.setLineSpacing(StMainStyle.DIP_2, 1f);

        // Sets the text alignment
        textViewNative.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // Sets the typeface
        textViewNative.setTypeface(StMainStyle.FONT_LATO_REGULAR);

        // Set movement method so links are clickable
        textViewNative.setMovementMethod(LinkMovementMethod.getInstance());

        // Set the link color
        textViewNative.setLinkTextColor(new AccountLinkColorState());

        // Returns the wrapper. The caller sets its layout and adds it with addSleek.
        return textViewWrapper;
    } // End of method getNativeLinkTextView().


} // End of class UserAuthCanvas.
