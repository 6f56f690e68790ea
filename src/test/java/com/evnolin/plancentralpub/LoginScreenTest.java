package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.evnolin.plancentralpub.activities.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends AppProcess {

    @Test
    public void loginWithEmptyFieldsIsRefusedOnTheScreen() {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.etxt_login_email)).setText("");
        ((EditText) screen.findViewById(R.id.etxt_login_password)).setText("");
        screen.findViewById(R.id.btn_login_login).performClick();
        assertEquals("Please enter email and password to login.", ShadowToast.getTextOfLatestToast());
    }
}
