// Stands for the native game engine, which these machines don't have. It does no rendering: it
// keeps what the host tells it and reports back as the engine's callbacks do.
package com.norvivik.lib.engine;

import android.os.Handler;
import android.os.Looper;

import com.norvivik.lib.EgretActivity;
import com.norvivik.lib.EgretHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the natives of EgretActivity. Natives may be called from a GL thread, so the state is
 * guarded by LOCK, and every report is posted to the main looper and goes through EgretHelper.
 */
@Implements(value = EgretActivity.class, isInAndroidSdk = false)
public class ShadowEgretActivity extends ShadowActivity {

    /** Milliseconds between two loading progress reports. */
    public static final long PROGRESS_STEP_MS = 100;

    private static final Object LOCK = new Object();
    private static String basePackName = null;
    private static String absolutePath = null;
    private static String existGame = null;
    private static String runningGameId = null;
    private static final List<String> searchPaths = new ArrayList<String>();
    private static final List<String> startedGameIds = new ArrayList<String>();
    private static final List<String> closedGameIds = new ArrayList<String>();

    @Resetter
    public static void reset() {
        synchronized (LOCK) {
            basePackName = null;
            absolutePath = null;
            existGame = null;
            runningGameId = null;
            searchPaths.clear();
            startedGameIds.clear();
            closedGameIds.clear();
        }
    }

    // ===========================================================
    // Natives
    // ===========================================================

    /** Red, green, blue, alpha, depth, stencil. */
    @Implementation
    protected static int[] fNugetGLContextAttrsaGH() {
        return new int[]{5, 6, 5, 0, 16, 8};
    }

    @Implementation
    protected static void HmRnativeSetBasePackNameDQZ(final String str) {
        synchronized (LOCK) {
            basePackName = str;
        }
    }

    @Implementation
    protected static void naenativeSetAbsolutePathuVf(final String path) {
        synchronized (LOCK) {
            absolutePath = path;
        }
    }

    @Implementation
    protected static void ormnativeSetExistGameexS(final String gameid) {
        synchronized (LOCK) {
            existGame = gameid;
        }
    }

    @Implementation
    protected static void fgEnativeAddSearchPathefF(final String path) {
        synchronized (LOCK) {
            searchPaths.add(path);
        }
    }

    /** Hides the running game; none runs after. Reports the hidden id, "" when none ran. */
    @Implementation
    protected static void pwhnativeSetHideGamewLM() {
        final String hidden;
        synchronized (LOCK) {
            hidden = runningGameId == null ? "" : runningGameId;
            runningGameId = null;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                EgretHelper.onHideGameEnd(hidden);
            }
        });
    }

    /** Starts the game (it becomes the running one) and reports its loading 0, 50, 100. */
    @Implementation
    protected static void qlhnativeSetNewGameYmS(final String gameid, boolean is_landscape, int debug_port, boolean is_debug) {
        synchronized (LOCK) {
            runningGameId = gameid;
            startedGameIds.add(gameid);
        }
        Handler handler = mainHandler();
        handler.post(progress(0, gameid));
        handler.postDelayed(progress(50, gameid), PROGRESS_STEP_MS);
        handler.postDelayed(progress(100, gameid), 2 * PROGRESS_STEP_MS);
    }

    /** Stops the game (if it runs, none runs after) and reports the end of closing it. */
    @Implementation
    protected static void WfDnativeSafeMainLoopYBz(final String gameid) {
        synchronized (LOCK) {
            if (gameid != null && gameid.equals(runningGameId)) {
                runningGameId = null;
            }
            closedGameIds.add(gameid);
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                EgretHelper.onCloseGameEnd(gameid);
            }
        });
    }

    private static Runnable progress(final int value, final String gameid) {
        return new Runnable() {
            @Override
            public void run() {
                EgretHelper.onNewGameProgress(value, gameid);
            }
        };
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    // ===========================================================
    // For tests
    // ===========================================================

    /** The running game's id, null when none runs. */
    public static String getRunningGameId() {
        synchronized (LOCK) {
            return runningGameId;
        }
    }

    /** Every started game id, in start order. */
    public static List<String> getStartedGameIds() {
        synchronized (LOCK) {
            return new ArrayList<String>(startedGameIds);
        }
    }

    /** Every closed game id, in close order. */
    public static List<String> getClosedGameIds() {
        synchronized (LOCK) {
            return new ArrayList<String>(closedGameIds);
        }
    }

    public static List<String> getSearchPaths() {
        synchronized (LOCK) {
            return new ArrayList<String>(searchPaths);
        }
    }

    public static String getBasePackName() {
        synchronized (LOCK) {
            return basePackName;
        }
    }

    public static String getAbsolutePath() {
        synchronized (LOCK) {
            return absolutePath;
        }
    }

    public static String getExistGame() {
        synchronized (LOCK) {
            return existGame;
        }
    }

    /** Same flag as ShadowEgretHelper.isPaused. */
    public static boolean isEnginePaused() {
        return ShadowEgretHelper.isPaused();
    }
}
