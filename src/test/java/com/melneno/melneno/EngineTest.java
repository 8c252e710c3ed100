/*
 * Tests how AppActivity drives the Egret engine: sub-games opened over and closed back to the main
 * game avatar_city_yy, engine pause and resume, EGL config choice, back-to-quit, and engine
 * requests for dialogs, screen, search paths, activity results and audio focus. Game state is read
 * from ShadowEgretActivity, which records started, closed and running game ids, and from Firebase
 * events carrying a game_id. open(), loaded() and close() wait for the running id to change, then
 * idle 300 ms, so no request is in flight when AppTestCase stops the server. The nested Egl class
 * feeds given configs to the app's EgretEGLConfigChooser.
 */
package com.melneno.melneno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvivik.lib.EgretHelper;
import com.norvivik.lib.engine.ShadowEgretActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import javax.microedition.khronos.egl.*;

public class EngineTest extends AppTestCase {
    /**
     * The game launchAndLogin starts first; later games open over it.
     */
    private static final String MAIN = "avatar_city_yy";

    /** The stand-in server's stop waits on a request still in its handler, so none may be left. */
    private void open(String gameId) throws InterruptedException {
        activity.change_game(gameId, true);
        loaded(gameId);
    }

    private static void loaded(String gameId) throws InterruptedException {
        // Finished once the engine reports gameId as running; the 300 ms after lets follow-up
        // requests end.
        waitFor(gameId + " running", () -> gameId.equals(ShadowEgretActivity.getRunningGameId()));
        runFor(300);
    }

    private void close() throws InterruptedException {
        // The id is read before the click, and the wait needs a different, non-null id, so a gap
        // with no game running does not end it.
        String closed = ShadowEgretActivity.getRunningGameId();
        activity.findViewById(R.id.IkQyC_close).performClick();
        waitFor("another game running", () -> {
            String running = ShadowEgretActivity.getRunningGameId();
            return running != null && !running.equals(closed);
        });
        runFor(300);
    }

    /**
     * game_id values of events with the given name, in log order and with duplicates kept.
     */
    private static List<String> logged(String name) {
        List<String> ids = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents())
            if (e.name.equals(name)) ids.add(e.params.getString("game_id"));
        return ids;
    }

    @Test
    public void changeGameOpensASubGameAndRefusesAnEmptyOrShownId() throws Exception {
        launchAndLogin();
        activity.change_game("sub_a", true);
        // The loading view shows as soon as change_game is called, before the engine runs the
        // game.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vHQvLehR_loading).getVisibility());
        loaded("sub_a");

        assertEquals(Arrays.asList(MAIN, "sub_a"), ShadowEgretActivity.getStartedGameIds());
        assertEquals("sub_a", activity.m_cur_gameid);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vHQvLehR_loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.IkQyC_close).getVisibility());
        assertEquals(Arrays.asList(MAIN, "sub_a"), logged("open_game"));

        // The empty id and the id already shown are both refused. new String makes an equal but
        // distinct object, so the refusal compares content, not identity.
        activity.change_game("", true);
        activity.change_game(new String("sub_a"), true);
        runFor(300);
        assertEquals(Arrays.asList(MAIN, "sub_a"), ShadowEgretActivity.getStartedGameIds());
        assertEquals(Arrays.asList(MAIN, "sub_a"), logged("open_game"));
    }

    @Test
    public void closeButtonGoesBackToTheMainGame() throws Exception {
        launchAndLogin();
        open("sub_a");
        close();

        assertEquals(MAIN, activity.m_cur_gameid);
        assertEquals(MAIN, ShadowEgretActivity.getRunningGameId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.IkQyC_close).getVisibility());
        assertEquals(Arrays.asList("sub_a"), logged("close_game"));
    }

    @Test
    public void aThirdGameClosesTheLatestOtherAndTheMainGameComesBackOnFirstOpenOnly() throws Exception {
        launchAndLogin();
        open("g1");
        // Only the main game and one other stay open: opening g2 closes g1, the latest game other
        // than the main one.
        open("g2"); // g1, started after the main game, is closed
        assertEquals(Arrays.asList("g1"), ShadowEgretActivity.getClosedGameIds());
        assertTrue(activity.isHasGame(MAIN) && activity.isHasGame("g2"));
        assertEquals("g2", ShadowEgretActivity.getRunningGameId());
        assertEquals(View.VISIBLE, activity.getGLSurfaceView().getVisibility());

        // Opening MAIN brings it to the front, so opening g3 then closes MAIN as the latest other
        // game.
        open(MAIN);
        open("g3"); // now the main game is the latest other
        assertEquals(Arrays.asList("g1", MAIN), ShadowEgretActivity.getClosedGameIds());
        assertFalse(activity.isHasGame(MAIN));

        // While GameUtils.AllData.firstOpen is true, closing to g2 brings the main game back after
        // about 200 ms, which closes g3.
        close(); // to g2; on a first open the main game comes back 200 ms later and closes g3
        assertEquals(MAIN, activity.m_cur_gameid);
        waitFor("main game running", () -> MAIN.equals(ShadowEgretActivity.getRunningGameId()));
        assertEquals(Arrays.asList("g1", MAIN, "g3"), ShadowEgretActivity.getClosedGameIds());

        open("g4"); // closes the main game again
        assertFalse(activity.isHasGame(MAIN));
        // With firstOpen false, the same close returns to g2 and the main game stays closed.
        ReflectionHelpers.setStaticField(GameUtils.AllData.class, "firstOpen", false);
        close();
        runFor(500);
        assertFalse(activity.isHasGame(MAIN));
        assertEquals("g2", ShadowEgretActivity.getRunningGameId());
    }

    @Test
    public void gamesResumeOnlyWhenResumedAndFocused() throws Exception {
        launch();
        // Paused, the engine stays paused even after focus returns; only resume together with
        // focus restarts it. The second round shows the converse: resumed without focus keeps it
        // paused until focus returns.
        controller.pause();
        assertTrue(ShadowEgretActivity.isEnginePaused());
        activity.onWindowFocusChanged(true);
        assertTrue(ShadowEgretActivity.isEnginePaused());
        controller.resume();
        assertFalse(ShadowEgretActivity.isEnginePaused());

        controller.pause();
        activity.onWindowFocusChanged(false);
        controller.resume();
        assertTrue(ShadowEgretActivity.isEnginePaused());
        activity.onWindowFocusChanged(true);
        assertFalse(ShadowEgretActivity.isEnginePaused());
    }

    /** EGL holding the given configs, each red, green, blue, alpha, depth, stencil, renderable type. */
    static class Egl implements EGL10 {
        /**
         * The order of KEYS is the order of each config array, so KEYS.indexOf(attribute) indexes
         * that array.
         */
        static final List<Integer> KEYS = List.of(EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
                EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_RENDERABLE_TYPE);
        /**
         * Insertion order is kept, so configs are offered in the order given to choose().
         */
        final Map<EGLConfig, int[]> all = new LinkedHashMap<>();

        /**
         * Walks spec in key-value pairs up to EGL_NONE. Every attribute must be equal, except
         * EGL_RENDERABLE_TYPE, which matches when any requested bit is set: a config with 4 meets
         * a request for 4, one with 1 does not. With out null it only counts matches; otherwise it
         * fills out up to size.
         */
        public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int size, int[] num) {
            // Cleared first because both branches count through num[0].
            num[0] = 0;
            for (Map.Entry<EGLConfig, int[]> e : all.entrySet()) {
                boolean ok = true;
                for (int k = 0; spec[k] != EGL_NONE; k += 2) {
                    int have = e.getValue()[KEYS.indexOf(spec[k])];
                    ok &= spec[k] == EGL_RENDERABLE_TYPE ? (have & spec[k + 1]) != 0 : have == spec[k + 1];
                }
                if (ok && out == null) num[0]++;
                else if (ok && num[0] < size) out[num[0]++] = e.getKey();
            }
            // Returns true even with no match; a caller learns that from num[0] being 0.
            return true;
        }
        /**
         * Answers an attribute from the config's array via the same KEYS index.
         */
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { v[0] = all.get(c)[KEYS.indexOf(a)]; return true; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] m) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int w) { return null; }
        public EGLDisplay eglGetDisplay(Object d) { return null; }
        public int eglGetError() { return 0; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface r, EGLSurface w, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
    }

    /** The attributes of the config the app's chooser takes from the given ones. */
    private static int[] choose(int[] request, int[]... configs) {
        Egl egl = new Egl();
        // A fresh anonymous EGLConfig per config gives each a distinct identity key.
        for (int[] c : configs) egl.all.put(new EGLConfig() {}, c);
        // Built without setup: it only serves as the outer instance of the inner chooser class, so
        // no lifecycle runs.
        AppActivity host = Robolectric.buildActivity(AppActivity.class).get();
        // The chosen EGLConfig is mapped back to its array so assertSame checks identity; a null
        // choice yields null.
        return egl.all.get(host.new EgretEGLConfigChooser(request).chooseConfig(egl, null));
    }

    @Test
    public void configChooserTakesTheExactMatchElseTheNextAboveByScoreAndNeedsGles2() {
        // Red, green, blue, alpha, depth, stencil; the chooser is expected to add the GLES2
        // renderable type itself.
        int[] request = {8, 8, 8, 8, 16, 0};
        int[] exact = {8, 8, 8, 8, 16, 0, 4}, next = {8, 8, 8, 8, 16, 8, 4}, top = {8, 8, 8, 8, 24, 8, 4};
        int[] low = {5, 6, 5, 0, 16, 8, 4}, mid = {8, 8, 8, 0, 24, 8, 4};
        // The exact match wins though listed third.
        assertSame(exact, choose(request, top, next, exact, low));
        // With no exact match, next wins: it differs only in stencil (8 against 0), while top also
        // raises depth to 24, and mid and low fall short on alpha.
        assertSame(next, choose(request, top, next, low, mid));
        // Renderable type 1 lacks the GLES2 bit 4, so nothing matches and the result is null.
        assertNull(choose(request, new int[]{8, 8, 8, 8, 16, 0, 1}));
    }

    /** Red, green, blue, alpha, depth and stencil of the view's EGL config chooser. */
    private static List<Integer> sizes(GLSurfaceView view) {
        // GLSurfaceView keeps its chooser in the private mEGLConfigChooser field, whose m…Size
        // fields hold the requested sizes.
        Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
        List<Integer> s = new ArrayList<>();
        for (String c : new String[]{"Red", "Green", "Blue", "Alpha", "Depth", "Stencil"})
            s.add(ReflectionHelpers.getField(chooser, "m" + c + "Size"));
        return s;
    }

    @Test
    public void anEmulatorProductGetsTheFixedConfig() throws Exception {
        launch();
        // The first GL view, built at launch, asks for 5, 6, 5, 0, 16, 8.
        assertEquals(List.of(5, 6, 5, 0, 16, 8), sizes(activity.getGLSurfaceView()));
        String product = Build.PRODUCT;
        // PRODUCT is swapped only while the sub-game opens and is restored in finally, so the view
        // built then sees an emulator product and later tests see the original value.
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk_gphone_x86");
        try {
            open("sub_a");
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "PRODUCT", product);
        }
        assertEquals(List.of(8, 8, 8, 8, 16, 0), sizes(activity.getGLSurfaceView()));
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() throws Exception {
        launch();
        activity.onBackPressed();
        assertEquals("quit?", ShadowToast.getTextOfLatestToast());
        // The first press shows the "quit?" toast. After 2100 ms of real time the two-second
        // window has passed, so the second press only shows the toast again; the third, within the
        // window, finishes the activity.
        Thread.sleep(2100); // the app reads the wall clock
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineRequestsReachTheScreenAndTheSystem() throws Exception {
        launch();
        activity.showDialog("Title", "Message");
        runFor(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());

        activity.setKeepScreenOn(true);
        runFor(100);
        assertTrue(activity.getGLSurfaceView().getKeepScreenOn());
        activity.addSerachPath("/data/games/res");
        assertTrue(ShadowEgretActivity.getSearchPaths().contains("/data/games/res"));

        List<Integer> results = new ArrayList<>();
        // The listener records the request code and returns false, since add returns true and &&
        // false follows.
        EgretHelper.getOnActivityResultListeners().add((request, result, data) -> results.add(request) && false);
        Intent pick = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(pick, 7);
        // -1 is Activity.RESULT_OK; the listener must see request code 7.
        shadowOf(activity).receiveResult(pick, -1, new Intent());
        assertEquals(List.of(7), results);

        ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
        // Enabling asks for AUDIOFOCUS_GAIN. While paused, enabling again sends no new request
        // (the last one is still first); resume then sends a fresh one.
        activity.setEnableAudioFocusGain(true);
        ShadowAudioManager.AudioFocusRequest first = audio.getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, first.durationHint);
        activity.setEnableAudioFocusGain(false);
        controller.pause();
        activity.setEnableAudioFocusGain(true);
        assertSame(first, audio.getLastAudioFocusRequest());
        controller.resume();
        assertNotSame(first, audio.getLastAudioFocusRequest());
    }
}
