package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.activities.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void drawerShowsUserAndOpensEachSection() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestUser me = TestUser.create("Ann").login();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ImageView picture = home.findViewById(R.id.img_panel_user_name);
        TestUser.waitFor(() -> picture.getDrawable() != null);
        assertEquals("Ann Tester", ((TextView) home.findViewById(R.id.txt_panel_user_name)).getText().toString());
        int[] items = {R.id.panel_linear_user_name, R.id.panel_linear_home, R.id.panel_linear_dashboard, R.id.panel_linear_calender,
                R.id.panel_linear_address_book, R.id.panel_linear_preferences, R.id.linear_panel_help, R.id.panel_linear_pricing};
        for (int id : items) {
            home.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.home_fragmentLayout_main_container);
            System.out.println("SECTION " + f.getClass().getSimpleName() + " / " + ((TextView) home.getActionBar().getCustomView().findViewById(R.id.txt_action_heading)).getText());
        }
    }
}
