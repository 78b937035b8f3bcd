/*
 * Calls HelpshiftSystem's three show methods, then checks the screen Helpshift starts from the
 * main activity and the settings it stored. The option number goes through HelpshiftContactUsEnum,
 * so the stored enableContactUs is the enum's ordinal. Helpshift starts its screen from its own
 * thread, so openedScreen polls with idleUntil. helpshiftSettings reaches Helpshift's
 * SharedPreferences through two private fields by reflection.
 */
package com.norrivik.engine.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.norrivik.engine.AppTest;
import com.helpshift.support.ContactUsFilter;
import com.norrivik.engine.RootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Helpshift keeps the screen's settings (contact-us, email, metadata, user) in its own storage.
 */
public class HelpshiftSystemTest extends AppTest {
    /**
     * Built for each test, so Helpshift has a resumed main activity to start its screen from.
     */
    private final RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();

    /** The screen that Helpshift opens from the main activity, on its own thread (past the sign-in screen). */
    private Intent openedScreen() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it took, since getNextStartedActivity hands
        // out each started intent only once. An intent without a component does not count.
        assertTrue(idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null));
        assertEquals("com.helpshift.support.activities.ParentActivity", next[0].getComponent().getClassName());
        return next[0];
    }

    /** Helpshift's storage, which it keeps from its first start in this JVM. */
    private static SharedPreferences helpshiftSettings() throws ReflectiveOperationException {
        Field storage = ContactUsFilter.class.getDeclaredField("storage");
        storage.setAccessible(true);
        // The field is static, so get takes null.
        Object helpshiftStorage = storage.get(null);
        Field preferences = helpshiftStorage.getClass().getDeclaredField("storage");
        preferences.setAccessible(true);
        return (SharedPreferences) preferences.get(helpshiftStorage);
    }

    @Test
    public void showFaqOpensTheFaqsForTheUserWithMetadata() throws Exception {
        new HelpshiftSystem().showFAQ("user-1", 0, Map.of("level", 3), new String[] {"vip"});

        assertNotNull(openedScreen());
        assertEquals("user-1", helpshiftSettings().getString("deviceId", null));
        assertEquals(0, helpshiftSettings().getInt("enableContactUs", -1));
        assertTrue(helpshiftSettings().getBoolean("requireEmail", false));
        // The tags array is added to the metadata under "hs-tags", after the game's own keys.
        assertEquals("{\"level\":3,\"hs-tags\":[\"vip\"]}", helpshiftSettings().getString("customMetaData", null));
    }

    @Test
    public void showFaqSectionOpensTheSection() throws Exception {
        new HelpshiftSystem().showFAQSection("12", "user-1", 2, Map.of(), new String[0]);

        Intent screen = openedScreen();
        // A section opens with support_mode 2; the article test below expects 3.
        assertEquals(2, screen.getIntExtra("support_mode", 0));
        assertEquals("12", screen.getStringExtra("sectionPublishId"));
        assertEquals(2, helpshiftSettings().getInt("enableContactUs", -1));
    }

    @Test
    public void showFaqArticleOpensTheArticleWithContactUsNeverForAnUnknownOption() throws Exception {
        new HelpshiftSystem().showFAQArticle("34", "user-1", 9, Map.of(), new String[0]);

        Intent screen = openedScreen();
        assertEquals(3, screen.getIntExtra("support_mode", 0));
        assertEquals("34", screen.getStringExtra("questionPublishId"));
        // Option 9 is past the enum's last id, so fromInt gives Never, stored as ordinal 1.
        assertEquals(1, helpshiftSettings().getInt("enableContactUs", -1));
    }
}
