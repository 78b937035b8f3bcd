/*
 * Starts RootActivity through create, start and resume. It checks that EngineApp and
 * EngineActivity filled EngineGlobals and that the game_root_layout view is on screen. It then
 * prints the view tree and the game's received calls for a reader; the printing asserts nothing.
 */
package com.norrivik.engine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.norrivik.toydefense.App;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
    @Test
    public void appAndRootActivityComeUp() {
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();

        assertTrue(EngineGlobals.ApplicationInstance instanceof App);
        assertSame(activity, EngineGlobals.getMainActivity());
        // EngineApp's resume callback sets this, so the check proves setup() ran through onResume.
        assertSame(activity, EngineGlobals.getCurrentTopActivity());
        View root = activity.getWindow().getDecorView().findViewById(R.id.game_root_layout);
        assertNotNull(root);

        System.out.println("Screen of " + activity.getClass().getName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("The game received: " + gameCalls());
    }

    private static void print(View view, String indent) {
        // A view without an id prints only its class; a view with one adds its resource entry
        // name. Each level down indents two more spaces.
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
