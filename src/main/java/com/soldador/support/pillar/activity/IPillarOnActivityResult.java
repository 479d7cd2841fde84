/*
 * Callback that PillarActivity invokes directly with each activity result.
 */
package com.soldador.support.pillar.activity;

import android.content.Intent;

public interface IPillarOnActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
