/*
 * Full-screen translucent dialog without a title bar that shows the splash layout; back presses
 * are ignored, so only code can dismiss it.
 */
package com.soldador.remoteinit.splash;

import android.app.Dialog;
import android.content.Context;

import com.soldador.main.R;

public class SplashDialog extends Dialog {

  public static final int SCREEN_NORMAL = android.R.style.Theme_Translucent_NoTitleBar;

  public SplashDialog(Context context) {
    super(context, SCREEN_NORMAL);
    setContentView(R.layout.activity_splash);
  }

  @Override
  public void onBackPressed() {

  }

}
