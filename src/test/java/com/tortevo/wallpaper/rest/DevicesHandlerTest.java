package com.tortevo.wallpaper.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tortevo.wallpaper.TestSupport;
import com.tortevo.wallpaper.general.util.AndroidUtility;
import com.tortevo.wallpaper.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevicesHandlerTest extends TestSupport {

    @Test
    public void createsFindsByExternalIdAndUpdatesPushToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.signIn();

        Device created = DevicesHandler.createDevice(context, "Pixel", "push-1");
        assertNotNull(created);
        assertEquals(AndroidUtility.getAndroidExternalID(), created.getExternal_id());

        Device found = DevicesHandler.getDeviceUsingExternalID(context, AndroidUtility.getAndroidExternalID());
        assertEquals(created.getUuid(), found.getUuid());

        Device updated = DevicesHandler.updateDevicePushToken(context, found, "push-2-\u00fc\u4e8c");
        assertEquals(created.getUuid(), updated.getUuid());
        assertEquals("push-2-\u00fc\u4e8c", DevicesHandler.getDevice(context, created.getUuid()).getPush_token());
    }

    @Test
    public void wrongPasswordGivesNoTokenAndNoDevice() throws Exception {
        assertNull(TokensHandler.createToken("service-account@mail.example", "wrong-password", null).getToken());
        // Not signed in, the device list is an error body.
        assertNull(DevicesHandler.getDeviceUsingExternalID(RuntimeEnvironment.getApplication(), AndroidUtility.getAndroidExternalID()));
    }
}
