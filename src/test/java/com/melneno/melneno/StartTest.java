/*
 * Launches the app and logs in, then checks the start-up state: only the first game started, the
 * loading screen and close button are hidden, and the login sent the package name. It also checks
 * that the per-second use timer runs and stops with the activity.
 */
package com.melneno.melneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.norvivik.lib.engine.ShadowEgretActivity;

import gameserver.StubGameServer;

import org.junit.Test;

import java.util.Collections;

public class StartTest extends AppTestCase {

    @Test
    public void startOpensTheFirstGameLogsInAndStartsTheTimer() throws Exception {
        launchAndLogin();

        assertEquals(Collections.singletonList("avatar_city_yy"), ShadowEgretActivity.getStartedGameIds());
        assertEquals("avatar_city_yy", activity.m_cur_gameid);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vHQvLehR_loading).getVisibility());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.IkQyC_close).getVisibility());
        assertEquals(activity.getPackageName(), StubGameServer.logins.get(0).getString("package"));
        assertEquals(60, GameUtils.AllData.getServerConfig("ad_int_time"));

        runFor(5000);
        assertNotNull(activity.timer);
        assertTrue(GameUtils.AllData.dayUseSec >= 5);

        // Sleeps on the real clock after destroy: a timer still running would add at least one
        // second.
        controller.pause().stop().destroy(); // the timer stops with the activity
        long seconds = GameUtils.AllData.dayUseSec;
        Thread.sleep(1500);
        assertEquals(seconds, GameUtils.AllData.dayUseSec);
    }
}
