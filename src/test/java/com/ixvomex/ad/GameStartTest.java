package com.ixvomex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GameStartTest extends GameTestBase {

    @Test
    public void firstLaunchShowsGameAsksPermissionThenInits() throws Exception {
        launch(false);
        assertTrue(activity.nativeAndroid.getUrl().startsWith("http://cdn.game.example/publish/gbcq/index.html"));
        assertEquals(activity.frameLayout, activity.nativeAndroid.getRootFrameLayout());
        assertEquals(1, activity.frameLayout.getChildCount());

        Dialog permission = ShadowDialog.getLatestDialog();
        assertEquals(string("login_permission_msg"), ((TextView) view(permission, "quarivex_dg_title")).getText().toString());
        click(permission, "quarivex_dg_sure_btn");
        waitFor("onInit", () -> !sent("onInit").isEmpty());
        assertEquals(0, sent("onInit").get(0).getInt("code"));
        assertEquals("web-client-id", app.pay.handlers.SdkConfig.googleWebClientId);

        activity.nativeAndroid.callFromGame("@onState", "{\"state\":\"running\"}");
        assertEquals(0, activity.frameLayout.getChildCount());
    }
}
