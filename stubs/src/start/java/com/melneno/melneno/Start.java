package com.melneno.melneno;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.squareup.picasso.PicassoProvider;

import gameserver.StubGameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.time.Duration;

/**
 * The start, with Robolectric as the host that stands in for a device: the stand-in game server
 * on loopback, the manifest's content provider created as Android would, then MyApplication and
 * AppActivity. It lets the app run for its first seconds of looper time and prints what the
 * screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        int port = URI.create(MyApplication.getContext().getString(R.string.game_server_url)).getPort();
        StubGameServer.start(port);
        try {
            Robolectric.setupContentProvider(PicassoProvider.class, "com.melneno.melneno.com.squareup.picasso");
            AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            for (int i = 0; i < 30; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("=== what the screen shows after 3 s ===");
            System.out.println("current game: " + activity.m_cur_gameid + " (CURRENT_GAME_ID " + GameUtils.AllData.CURRENT_GAME_ID + ")");
            System.out.println("loading cover: " + shown(activity.findViewById(R.id.vHQvLehR_loading)));
            System.out.println("progress bar: " + ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
            System.out.println("close button: " + shown(activity.findViewById(R.id.IkQyC_close)));
            System.out.println("login to the game server: " + (StubGameServer.logins.isEmpty() ? "not done" : "done"));
            System.out.println("drawer icons: " + ((ViewGroup) activity.findViewById(R.id.matrix_list)).getChildCount());
            ViewGroup banner = activity.findViewById(R.id.banner);
            System.out.println("banner: " + shown(banner) + ", " + banner.getChildCount() + " views");
        } finally {
            StubGameServer.stop();
        }
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
