package fenravik.com.admin;

import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Area3ScratchTest {
    @Test
    public void scratch() throws Exception {
        Intent i = TestSupport.login("admin1", "adminpass");
        System.out.println("LOGIN -> " + i + " toast=" + ShadowToast.getTextOfLatestToast());
        System.out.println("PROFILE " + RuntimeEnvironment.getApplication().getSharedPreferences("profile", Context.MODE_PRIVATE).getAll());
        System.out.println("SERVER " + RuntimeEnvironment.getApplication().getSharedPreferences("serverinfo", Context.MODE_PRIVATE).getAll());
    }
}
