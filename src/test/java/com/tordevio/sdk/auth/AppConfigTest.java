/*
 * Round-trips AppConfig through an Android Parcel using its writeToParcel and CREATOR. A config
 * parsed by Gson from snake_case JSON must keep its labels, keyboard type, theme colour and map
 * credentials, and a field absent from the JSON stays null. An empty config must keep its null
 * theme and credentials and report the UPPERCASE keyboard type.
 */
package com.tordevio.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /**
     * The parcel is rewound to position 0 after writing; otherwise reading would start at the end
     * of the written data.
     */
    private static AppConfig roundTrip(AppConfig config) {
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return AppConfig.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void configFromServerSurvivesParcel() {
        // The JSON keys are snake_case, while the fields checked below are camelCase.
        AppConfig config = new Gson().fromJson("{\"terms_label\":\"Terms\",\"terms_url\":\"http://t\","
                + "\"username_label\":\"Driver ID\",\"username_keyboard_type\":\"email\","
                + "\"theme\":{\"primary_color_hex\":\"#123456\"},"
                + "\"android_here_credentials\":{\"app_id\":\"a\",\"app_code\":\"c\",\"license_key\":\"k\"}}",
                AppConfig.class);

        AppConfig copy = roundTrip(config);

        assertEquals("Terms", copy.termsLabel);
        assertEquals("http://t", copy.termsUrl);
        assertEquals("Driver ID", copy.usernameLabel);
        assertEquals(AppConfig.KeyboardType.EMAIL, copy.getKeyboardType());
        assertEquals("#123456", copy.theme.getPrimaryColorHex());
        assertEquals("k", copy.hereCredentials.licenseKey);
        // reset_password_url is not in the JSON, and its null survives the round trip.
        assertNull(copy.resetPasswordUrl);
    }

    @Test
    public void keyboardTypeDefaultsToUppercase() {
        // A default-constructed config exercises the parcel's handling of null nested objects.
        AppConfig config = roundTrip(new AppConfig());
        assertNull(config.theme);
        assertNull(config.hereCredentials);
        assertEquals(AppConfig.KeyboardType.UPPERCASE, config.getKeyboardType());
    }
}
