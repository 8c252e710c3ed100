/*
 * Hosts several games in one Android activity, each with its own EgretGLSurfaceView stacked in a
 * shared FrameLayout, and switches, hides and closes them while passing the activity lifecycle to
 * the native engine and helpers. StartGame records the target in m_cur_gameid and asks native code
 * to hide the running game. The hide-end callback then shows the target's view, starts it
 * natively, or closes surplus games chosen by last run time. m_games, m_cur_gameid, m_exist_gameid
 * and mCurGLSurfaceView are shared state: views change on the UI thread, and native work is queued
 * on each view's GL thread. An EGL config chooser scores the device's configurations to pick the
 * closest match to the sizes the native engine requests.
 */
package com.norvivik.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Subclasses must call initFrameLayout with their root layout before any game is started, because
 * new game views are added to mFrameLayout.
 */
public abstract class EgretActivity extends Activity implements EgretHelper.EgretHelperListener {

    protected static final String TAG = "EgretActivity";
    /**
     * Debug port passed to native code on each game start in the hide-end path; it is
     * post-incremented, so the first start gets 5086 and the next 5087.
     */
    private static int debug_port = 5086;
    /**
     * Sample Activity Context.
     */
    private static EgretActivity sContext = null;
    /**
     * Parent of every game view and, once opened, of the debug overlay; set only through
     * initFrameLayout.
     */
    protected FrameLayout mFrameLayout = null;
    // /////////////////////////////////////////////////
    // Game View
    // /////////////////////////////////////////////////
    private EgretGLSurfaceView mCurGLSurfaceView = null;
    /**
     * Pool that addSurfaceView takes a view from before it creates a new one.
     */
    private ArrayList<EgretGLSurfaceView> free_glviews;
    /**
     * Every live game keyed by id, hidden ones included; entries leave only in _CloseGame, and the
     * map's size drives the closing rules in the hide-end callback.
     */
    private HashMap<String,GameInfo> m_games;
    /**
     * Returned by CloseGame when the current game is also the one in m_exist_gameid.
     */
    private boolean m_show_pre_game = true;
    public String m_cur_gameid;// 新游戏id
    public String m_exist_gameid;// 原有的游戏id
    // GL Surface View Attributes
    private int[] mGLContextAttrs = null;
    // /////////////////////////////////////////////////
    // Handler
    // /////////////////////////////////////////////////
    private EgretHandler mHandler = null;
    //视频播放器
    private EgretVideoHelper mVideoHelper = null;
    private EgretWebViewHelper mWebViewHelper = null;
    /**
     * Window focus flag; together with paused it gates resumeIfHasFocus.
     */
    private boolean hasFocus = false;

    // /////////////////////////////////////////////////
    // Debug View
    // /////////////////////////////////////////////////
    private LinearLayout mLinearLayoutForDebugView;
    private TextView mFPSTextView;
    private TextView mJSBInvocationTextView;
    private TextView mGLOptModeTextView;
    private TextView mGameInfoTextView_0;
    private TextView mGameInfoTextView_1;
    private TextView mGameInfoTextView_2;

    /**
     * Get current frame's <code>GLSurfaceView</code>
     *
     * @return <code>GLSurfaceView</code>
     */
    public EgretGLSurfaceView getGLSurfaceView() {

        return mCurGLSurfaceView;
    }

    public static Context getContext() {
        // Set in onCreate only after the task-root check passes, so it stays null if the activity
        // finished early.
        return sContext;
    }

    private EgretEditBox mEditBox = null;
    private boolean gainAudioFocus = false;
    /**
     * Starts true and is cleared only in onResume, so a focus change before the first resume does
     * not resume the view.
     */
    private boolean paused = true;

    /**
     * Must run after the native libraries are loaded, since it calls into the engine with the
     * screen size in pixels; it also creates the empty game map and view pool.
     */
    public void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        EgretRenderer.init_native_engine(dm.widthPixels, dm.heightPixels);
        m_games = new HashMap<String,GameInfo>();
        free_glviews = new ArrayList<EgretGLSurfaceView>();
    }

    /**
     * Also builds the edit box over the same layout, so call it once with the final root layout.
     */
    public void initFrameLayout(FrameLayout layout) {
        mFrameLayout = layout;

        // editbox layout
        mEditBox = new EgretEditBox(this, mFrameLayout);
    }

    /**
     * A duplicate id returns the existing entry unchanged and keeps its first orientation flag;
     * otherwise a view comes from addSurfaceView and the new game starts as HIDE.
     */
    GameInfo create_game(String game_id, boolean is_landscape) {
        if (m_games.containsKey(game_id)) {
            return m_games.get(game_id);
        }
        EgretGLSurfaceView glSurfaceView = addSurfaceView();
        GameInfo info = new GameInfo();
        info.game_id = game_id;
        info.is_landscape = is_landscape;
        info.mGLSurfaceView = glSurfaceView;
        info.status = G_STATUS.HIDE;
        m_games.put(game_id, info);
        return info;
    }

    /**
     * Keeps the screen on while the current game view is shown.
     *
     * @param newValue whether the screen should stay on
     */
    public void setKeepScreenOn(boolean newValue) {
        final boolean value = newValue;
        // View calls must run on the UI thread. The current view is read when the runnable runs,
        // so a switch in between applies the flag to the newer view, and nothing happens when no
        // view is current.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurGLSurfaceView != null) {
                    mCurGLSurfaceView.setKeepScreenOn(value);
                }
            }
        });
    }

    /**
     * Passing the value already held does nothing. While paused only the flag changes and onResume
     * registers the listener later; while resumed the listener is registered or removed at once.
     */
    public void setEnableAudioFocusGain(boolean gain) {
        if (gainAudioFocus != gain) {
            if (!paused) {
                if (gain)
                    EgretAudioFocusManager.registerAudioFocusListener(this);
                else
                    EgretAudioFocusManager.unregisterAudioFocusListener(this);
            }

            gainAudioFocus = gain;
        }
    }

    /**
     * mGLContextAttrs must be set first. Its index 3 is the alpha size, and any alpha above zero
     * makes the surface translucent; the chooser gets the same six sizes.
     */
    public EgretGLSurfaceView onCreateView() {
        EgretGLSurfaceView glSurfaceView = new EgretGLSurfaceView(this);
        if (this.mGLContextAttrs[3] > 0) {
            glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        glSurfaceView.setEGLConfigChooser(new EgretEGLConfigChooser(this.mGLContextAttrs));
        return glSurfaceView;
    }

    /**
     * Per-game record: its view, orientation, lifecycle status and the millisecond time of its
     * last start, which _GetPreGame compares.
     */
    class GameInfo
    {
        public boolean is_landscape = false;
        public String game_id;
        public EgretGLSurfaceView mGLSurfaceView = null;
        public G_STATUS status;
        /**
         * Set from System.currentTimeMillis in StartGame; 0 until then.
         */
        public long last_run_time = 0;
    }

    enum G_STATUS
    {
        HIDE,       //隐藏.有view没渲染
        RUNNING,    //正在运行
        EXITING,    //正在退出
        STARTING   //刚开始运行
    }
    
    /**
     * Counter for renderer and view ids; it is pre-incremented, so the first view gets id 1.
     */
    public int index_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "EgretActivity onCreate: " + this + ", savedInstanceState: " + savedInstanceState);

        super.onCreate(savedInstanceState);
        Utils.setActivity(this);

        if (!isTaskRoot()) { //Workaround: Ignore the activity started from icon
            // Returns before any other setup, so sContext, mHandler and the native engine are
            // never set up for this instance.
            finish();
            Log.w(TAG, "[Workaround] Ignore the activity started from icon!");
            return;
        }

        Utils.hideVirtualButton();

        EgretHelper.registerBatteryLevelReceiver(this);

        // Libraries load before init, fNugetGLContextAttrsaGH and the other native calls below,
        // because native methods need their library loaded.
        onLoadNativeLibraries();
        sContext = this;

        this.mHandler = new EgretHandler(this);

        EgretHelper.init(this);

        CanvasRenderingContext2DImpl.init(this);

        // Get GLContext attrs
        this.mGLContextAttrs = fNugetGLContextAttrsaGH();

        // init runs after the attributes are read, and views made later by onCreateView depend on
        // them.
        init();

        if (mVideoHelper == null) {
            mVideoHelper = new EgretVideoHelper(this,mFrameLayout);
        }

        // The window is resized when the soft keyboard shows instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onResume() {
        Log.d(TAG,"onResume()");

        // Cleared before the focus check so resumeIfHasFocus can act if focus has already arrived.
        paused = false;
        super.onResume();
        if (gainAudioFocus)
            EgretAudioFocusManager.registerAudioFocusListener(this);

        Utils.hideVirtualButton();

        // Resumes only if focus is already held; otherwise onWindowFocusChanged resumes later.
        resumeIfHasFocus();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG,"onWindowFocusChanged() hasFocus="+hasFocus);

        super.onWindowFocusChanged(hasFocus);

        this.hasFocus = hasFocus;

        resumeIfHasFocus();
    }

    private void resumeIfHasFocus() {
        // Both conditions are needed because onResume and focus gain can arrive in either order;
        // whichever comes second resumes the helper and the current game view.
        if(hasFocus && !paused) {
            Utils.hideVirtualButton();
            EgretHelper.onResume();
            if (mCurGLSurfaceView != null) {
                mCurGLSurfaceView.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        // Pausing is immediate, unlike resuming, which also waits for focus; only the current game
        // view is paused here.
        paused = true;
        super.onPause();
        if (gainAudioFocus)
            EgretAudioFocusManager.unregisterAudioFocusListener(this);

        EgretHelper.onPause();
        if (mCurGLSurfaceView != null) {
            mCurGLSurfaceView.onPause();
        }
    }


    @Override
    protected void onDestroy() {

        if (gainAudioFocus)
            EgretAudioFocusManager.unregisterAudioFocusListener(this);

        EgretHelper.unregisterBatteryLevelReceiver(this);
        CanvasRenderingContext2DImpl.destroy();
        super.onDestroy();
        
        Log.d(TAG, "EgretActivity onDestroy: " + this + ", mCurGLSurfaceView" + mCurGLSurfaceView);

        // The process is ended only when a game view is still current.
        if (mCurGLSurfaceView != null) {
            EgretHelper.terminateProcess();
        }
    }

    @Override
    public void showDialog(String pTitle, String pMessage) {
        // The dialog is posted through mHandler rather than shown here, so a call from any thread
        // is handled on mHandler's looper.
        Message msg = new Message();
        msg.what = EgretHandler.HANDLER_SHOW_DIALOG;
        msg.obj = new EgretHandler.DialogMessage(pTitle, pMessage);
        this.mHandler.sendMessage(msg);
    }

    @Override
    public void runOnGLThread(final Runnable r) {
        // The runnable goes to the GL thread of whichever view is current at call time; with none
        // current it is dropped without error.
        if (mCurGLSurfaceView != null)
            mCurGLSurfaceView.queueEvent(r);
    }

    @Override
    public void onNewGameProgress(int progress, String gameid) { GIk_new_game_pro_callback_fps(progress, gameid); }

    public void GIk_new_game_pro_callback_fps(int progress, String gameid) {
    }

    @Override
    public void onCloseGameEnd(String gameid) { fvt_close_game_end_callback_ADY(gameid); }

    public void fvt_close_game_end_callback_ADY(String gameid) {
        if ( m_cur_gameid != null && gameid != m_cur_gameid )
        {
            m_cur_gameid.length();
        }
    }

    @Override
    public void onHideGameEnd(String gameid) { JCu_hide_game_end_callback_MHG(gameid); }

    /**
     * Runs on the UI thread after native code reports a hide. gameid names the hidden game, or is
     * empty when _CloseGame calls it to resume switching; after hiding that view it picks one of
     * four cases from m_exist_gameid, m_cur_gameid and the number of games.
     */
    public void JCu_hide_game_end_callback_MHG(String gameid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty id skips the hide step; a nonempty id must be in m_games, or cur_info
                // is null.
                if (gameid.length() > 0 )
                {
                    GameInfo cur_info = m_games.get(gameid);
                    // 利用一次绘制去重设当前的context
                    cur_info.mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        }
                    });
                    cur_info.mGLSurfaceView.requestRender();
                    // Preservation, turned on in addSurfaceView, is turned off before the pause so
                    // the hidden view is not told to hold its EGL context.
                    cur_info.mGLSurfaceView.setPreserveEGLContextOnPause(false);
                    cur_info.mGLSurfaceView.onPauseNoRender();
                    cur_info.mGLSurfaceView.setVisibility(View.INVISIBLE);
                    cur_info.mGLSurfaceView.setZOrderMediaOverlay(false);
                    cur_info.status = G_STATUS.HIDE;
                }

                // A set m_exist_gameid wins over every other case: that game is closed and the
                // marker is cleared.
                if (m_exist_gameid != null && m_exist_gameid.length() > 0) {
                    // 导出游戏，全关掉
                    GameInfo info = m_games.get(m_exist_gameid);
                    _CloseGame(info);
                    m_exist_gameid = null;
                } else if ( m_cur_gameid != null && m_cur_gameid.equals(gameid) )  // 客户端关闭时
                {
                    // The current id equals the hidden one, so nothing is left to switch to.
                    m_cur_gameid = null;
                }
                else if (m_cur_gameid != null && m_cur_gameid.length() > 0) {
                    // 关闭游戏，继续进入游戏，必定还有游戏可以玩
                    if (m_games.size() >= 3) {
                        // With three or more games, the other game with the largest last_run_time
                        // is closed first. With A at 100, B at 200 and the new C current at 300, B
                        // is closed; _CloseGame then calls back here with an empty id and two
                        // games left, which reaches the start branch below.
                        GameInfo pre = _GetPreGame(m_cur_gameid, true);
                        if (pre != null) {
                            _CloseGame(pre);
                        }
                    } else {
                        // 如果没有到限制，就正常启动
                        _ChangeGlView(m_cur_gameid);

                        // Orientation comes from the flag stored for the game, not from the latest
                        // StartGame caller.
                        GameInfo cur_info = m_games.get(m_cur_gameid);
                        if ( cur_info.is_landscape )
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        else
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        // Starts the game natively with a new debug port; the counter grows with
                        // every start, including restarts of hidden games.
                        qlhnativeSetNewGameYmS(m_cur_gameid, cur_info.is_landscape, debug_port++, false);
                        cur_info.status = G_STATUS.RUNNING;
                    }
                } else {
                    // With no current game and two or more left, the most recently started game is
                    // closed, and _CloseGame then starts the game with the smallest last_run_time.
                    if (m_games.size() >= 2) {
                        GameInfo cur_info = _GetPreGame("", true);
                        // 这是内部某种原因导致的退出游戏
                        if (cur_info != null) {
                            _CloseGame(cur_info);
                        }
                    }
                }
            }
        });
    }

    public boolean isHasGame( String gameid )
    {
        // Also true for hidden games, since entries stay until _CloseGame removes them.
        return this.m_games.containsKey(gameid);
    }

    /**
     * Makes one game's view the visible top surface and the current one: the old view is hidden
     * and lowered, the new one raised and resumed. Unknown ids and the already-current view return
     * early.
     */
    private void _ChangeGlView( String change_gameid )
    {
        GameInfo cur_info = m_games.get(change_gameid);
        if (cur_info == null) {
            Log.e(TAG, "ChangeGlView can not find gameinfo");
            return;
        }

        if ( this.mCurGLSurfaceView == cur_info.mGLSurfaceView ) {
            Log.d(TAG, "cur game is runing");
            return;
        }

        if ( this.mCurGLSurfaceView != null ) {
            this.mCurGLSurfaceView.setVisibility(View.INVISIBLE);
            this.mCurGLSurfaceView.setZOrderMediaOverlay(false);
        }

        cur_info.mGLSurfaceView.setVisibility(View.VISIBLE);
        cur_info.mGLSurfaceView.setZOrderMediaOverlay(true);
        // mCurGLSurfaceView switches before the resume, so runOnGLThread and lifecycle calls
        // target the new view from here on.
        this.mCurGLSurfaceView = cur_info.mGLSurfaceView;

        this.mCurGLSurfaceView.onResume();
    }

    /**
     * Picks among games other than except_gameid. The first one seen seeds the pick; after that,
     * longest true keeps the largest last_run_time and false the smallest. With A at 100, B at 200
     * and C at 300, excluding C, true gives B and false gives A. HashMap order is unspecified, a
     * seed of 0 is replaced by the next game seen, and null is returned when no other game exists.
     */
    private GameInfo _GetPreGame( String except_gameid, boolean longest )
    {
        GameInfo pre = null;
        long longest_time = 0;
        for ( Map.Entry<String, GameInfo> game : m_games.entrySet() ) {
            if (game.getKey().equals(except_gameid)) continue;
            GameInfo cur_info = game.getValue();

            if (longest_time == 0) {
                longest_time = cur_info.last_run_time;
                pre = cur_info;
                continue;
            }

            if ( longest )
            {
                if ( cur_info.last_run_time > longest_time ) {
                    longest_time = cur_info.last_run_time;
                    pre = cur_info;
                }
            }
            else
            {
                if ( cur_info.last_run_time < longest_time ) {
                    longest_time = cur_info.last_run_time;
                    pre = cur_info;
                }
            }
        }
        return pre;
    }
    // 启动游戏
    public void StartGame( final String gameid, boolean is_landscape )
    {
        // gameid must be non-null. Starting the current game, or one whose status is RUNNING, does
        // nothing; a game in STARTING may be started again.
        if ( gameid.equals(this.m_cur_gameid) )
        {
            Log.d(TAG, "cur game is runing");
            return;
        }

        GameInfo cur_info = m_games.get(gameid);
        if (cur_info == null) {
            // An unknown id gets a new hidden entry and view here.
            cur_info = this.create_game( gameid, is_landscape);
        } else {
            if (cur_info.status == G_STATUS.RUNNING) {
                Log.d(TAG, "cur game is starting");
                return;
            }
        }

        // The start time makes this game the most recent one for _GetPreGame.
        cur_info.last_run_time = System.currentTimeMillis();
        cur_info.status = G_STATUS.STARTING;
        this.m_cur_gameid = gameid;
        if ( is_landscape )
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.d(TAG, "nativeSetHideGame   00000000000000000");
        // Only the native hide is requested here; the view switch and native start happen in the
        // hide-end callback, which reads the m_cur_gameid set above.
        pwhnativeSetHideGamewLM();
    }

    // 关掉游戏
    public boolean CloseGame( boolean have_pre )
    {
        // Returns true for early exits and when no earlier game exists, and false only when the
        // current id moves to a previous game.
        boolean has_pre = true;
        if ( this.m_cur_gameid == null || this.m_cur_gameid.length() == 0 ) {
            return has_pre;
        }

        if ( this.m_exist_gameid == this.m_cur_gameid ) {
            return m_show_pre_game;
        }

        GameInfo cur_info = m_games.get(this.m_cur_gameid);
        if ( cur_info == null ) {
            return true;
        }

        // A game already exiting is not closed twice.
        if ( cur_info.status == G_STATUS.EXITING ) {
            Log.d(TAG, "cur game is exiting");
            return true;
        }

        cur_info.status = G_STATUS.HIDE;

        // With have_pre, the other game with the smallest last_run_time becomes current, so the
        // hide-end callback shows and starts it; otherwise no game stays current.
        if ( have_pre ) {
            GameInfo pre_info = _GetPreGame(this.m_cur_gameid, false);
            if ( pre_info != null ) {
                this.m_cur_gameid = pre_info.game_id;
                has_pre = false;
            } else {
                this.m_cur_gameid = null;
            }
        } else {
            this.m_cur_gameid = null;
        }
        // Queued on the current view's GL thread. If no view is current, runOnGLThread drops it
        // and mCurGLSurfaceView is not cleared. The UI thread, which reads and writes the view,
        // clears it before the hide's report comes.
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurGLSurfaceView = null;
                    }
                });
                pwhnativeSetHideGamewLM();
            }
        });


        return has_pre;
    }

    /**
     * Closes a game in two hops: native cleanup runs on that game's own GL thread, then the UI
     * thread drops the entry and the view. Works on any game, current or not, and always returns
     * true.
     */
    private boolean _CloseGame( final GameInfo info )
    {
        info.mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Native cleanup runs before the entry is removed, so the UI steps below see the
                // reduced game count.
                WfDnativeSafeMainLoopYBz(info.game_id);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_games.remove(info.game_id);
                        Log.w(TAG, "layout coount" + mFrameLayout.getChildCount());
                        info.mGLSurfaceView.destroyDrawingCache();
                        info.mGLSurfaceView.onPause();
                        // Detaching removes the game's surface from the layout.
                        ViewGroup parentView = (ViewGroup) info.mGLSurfaceView.getParent();
                        if (parentView != null) {
                            parentView.removeView(info.mGLSurfaceView);
                        }
                        // With a current game left, the hide-end callback runs with an empty id to
                        // continue the switch, and progress 100 is reported for that game.
                        if (m_cur_gameid != null && m_cur_gameid.length() > 0) {
                            GameInfo game_info = m_games.get(m_cur_gameid);
                            if (game_info != null) {
                                if (game_info.is_landscape)
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                else
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                onHideGameEnd("");
                                onNewGameProgress(100, m_cur_gameid);
                            } else {
                                Log.e(TAG, "cur game info no exist:" + m_cur_gameid);
                            }
                        } else {
                            // 启动上一个游戏
                            if (m_games.size() > 0) {
                                // With no current game, the one with the smallest last_run_time is
                                // started again through StartGame.
                                GameInfo cur_info = _GetPreGame("", false);
                                if (cur_info != null) {
                                    StartGame(cur_info.game_id, cur_info.is_landscape);
                                }
                            }
                        }
                    }
                });
            }
        });
        return true;
    }
    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every listener registered with EgretHelper sees the result before the superclass does.
        for (PreferenceManager.OnActivityResultListener listener : EgretHelper.getOnActivityResultListeners())
        {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A pooled view is reused as it is. A new one gets a renderer, is added to mFrameLayout and is
     * paused at once, so it renders only after _ChangeGlView resumes it; mFrameLayout must already
     * be set.
     */
    private EgretGLSurfaceView addSurfaceView() {
        EgretGLSurfaceView glSurfaceView;
        if(free_glviews.size() > 0)
        {
            glSurfaceView = free_glviews.remove(0);
            // Preservation stays on while the game lives, so a paused view may keep its EGL
            // context; the hide-end path turns it off.
            glSurfaceView.setPreserveEGLContextOnPause(true);
            return glSurfaceView;
        }
        glSurfaceView = onCreateView();
        glSurfaceView.setPreserveEGLContextOnPause(true);
        glSurfaceView.setBackgroundColor(Color.TRANSPARENT);

        // On an emulator the scored chooser is replaced by a fixed request for RGBA 8888, 16-bit
        // depth and no stencil.
        if ( isAndroidEmulator() ) {
            glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }

        final EgretRenderer mEgretRenderer = new EgretRenderer();
        // Renderer and view share one id, pre-incremented from index_id.
        mEgretRenderer._id = ++index_id;
        glSurfaceView._id = index_id;
        glSurfaceView.setEgretRenderer(mEgretRenderer);

        mFrameLayout.addView(glSurfaceView);
        glSurfaceView.onPauseNoRender();
        return glSurfaceView;
    }

    /**
     * Connects the debug overlay to EgretHelper's game-info callbacks, and each callback posts its
     * UI change to the UI thread. The text views exist only after onOpenDebugView, so updates sent
     * before it are dropped by the null checks.
     */
    private void addDebugInfo(EgretRenderer mEgretRenderer) {
        final LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels.
        linearLayoutParam.setMargins(30, 0, 0, 0);

        EgretHelper.setOnGameInfoUpdatedListener(new EgretHelper.OnGameInfoUpdatedListener() {
            @Override
            public void onFPSUpdated(final float fps) {
                EgretActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFPSTextView != null) {
                            // Rounded up, so 59.2 shows as 60.
                            mFPSTextView.setText("FPS: " + (int) (Math.ceil(fps)));
                        }
                    }
                });
            }

            @Override
            public void onJSBInvocationCountUpdated(final int count) {
                EgretActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mJSBInvocationTextView != null) {
                            mJSBInvocationTextView.setText("JSB: " + count);
                        }
                    }
                });
            }

            @Override
            public void onOpenDebugView() {
                EgretActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Built once; a second open, or an open before mFrameLayout is set, only
                        // logs an error.
                        if (mLinearLayoutForDebugView == null && mFrameLayout != null) {
                            mLinearLayoutForDebugView = new LinearLayout(EgretActivity.this);
                            mLinearLayoutForDebugView.setOrientation(LinearLayout.VERTICAL);
                            mFrameLayout.addView(mLinearLayoutForDebugView);

                            mFPSTextView = new TextView(EgretActivity.this);
                            mFPSTextView.setBackgroundColor(Color.RED);
                            mFPSTextView.setTextColor(Color.WHITE);
                            mLinearLayoutForDebugView.addView(mFPSTextView, linearLayoutParam);

                            mJSBInvocationTextView = new TextView(EgretActivity.this);
                            mJSBInvocationTextView.setBackgroundColor(Color.GREEN);
                            mJSBInvocationTextView.setTextColor(Color.WHITE);
                            mLinearLayoutForDebugView.addView(mJSBInvocationTextView, linearLayoutParam);

                            mGLOptModeTextView = new TextView(EgretActivity.this);
                            mGLOptModeTextView.setBackgroundColor(Color.BLUE);
                            mGLOptModeTextView.setTextColor(Color.WHITE);
                            mGLOptModeTextView.setText("GL Opt: Enabled");
                            mLinearLayoutForDebugView.addView(mGLOptModeTextView, linearLayoutParam);

                            mGameInfoTextView_0 = new TextView(EgretActivity.this);
                            mGameInfoTextView_0.setBackgroundColor(Color.RED);
                            mGameInfoTextView_0.setTextColor(Color.WHITE);
                            mLinearLayoutForDebugView.addView(mGameInfoTextView_0, linearLayoutParam);

                            mGameInfoTextView_1 = new TextView(EgretActivity.this);
                            mGameInfoTextView_1.setBackgroundColor(Color.GREEN);
                            mGameInfoTextView_1.setTextColor(Color.WHITE);
                            mLinearLayoutForDebugView.addView(mGameInfoTextView_1, linearLayoutParam);

                            mGameInfoTextView_2 = new TextView(EgretActivity.this);
                            mGameInfoTextView_2.setBackgroundColor(Color.BLUE);
                            mGameInfoTextView_2.setTextColor(Color.WHITE);
                            mLinearLayoutForDebugView.addView(mGameInfoTextView_2, linearLayoutParam);

                        } else {
                            Log.e(TAG, "onOpenDebugView: failed!");
                        }
                    }
                });
                // Runs on the callback's own thread, not inside the UI runnable above.
                mEgretRenderer.showFPS();
            }

            @Override
            public void onDisableBatchGLCommandsToNative() {
                EgretActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mGLOptModeTextView != null) {
                            mGLOptModeTextView.setText("GL Opt: Disabled");
                        }
                    }
                });
            }

            @Override
            public void onGameInfoUpdated_0(final String text) {
                EgretActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mGameInfoTextView_0 != null) {
                            mGameInfoTextView_0.setText(text);
                        }
                    }
                });
            }

            @Override
            public void onGameInfoUpdated_1(final String text) {
                EgretActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mGameInfoTextView_1 != null) {
                            mGameInfoTextView_1.setText(text);
                        }
                    }
                });
            }

            @Override
            public void onGameInfoUpdated_2(final String text) {
                EgretActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mGameInfoTextView_2 != null) {
                            mGameInfoTextView_2.setText(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Chooses a GLES 2 config: an exact match of the six sizes if EGL has one, else the closest
     * one by the score in ConfigValue.
     */
    public class EgretEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
        /**
         * Sizes in bits, in the order red, green, blue, alpha, depth, stencil.
         */
        protected int[] configAttribs;

        /**
         * Wraps one EGL config with its six sizes and a packed score that orders configs.
         */
        class ConfigValue implements Comparable<ConfigValue> {
            public EGLConfig config = null;
            public int[] configAttribs = null;
            public int value = 0;

            public ConfigValue(EGL10 egl, EGLDisplay display, EGLConfig config) {
                this.config = config;
                this.configAttribs = new int[6];
                this.configAttribs[0] = findConfigAttrib(egl, display, this.config, EGL10.EGL_RED_SIZE, 0);
                this.configAttribs[1] = findConfigAttrib(egl, display, this.config, EGL10.EGL_GREEN_SIZE, 0);
                this.configAttribs[2] = findConfigAttrib(egl, display, this.config, EGL10.EGL_BLUE_SIZE, 0);
                this.configAttribs[3] = findConfigAttrib(egl, display, this.config, EGL10.EGL_ALPHA_SIZE, 0);
                this.configAttribs[4] = findConfigAttrib(egl, display, this.config, EGL10.EGL_DEPTH_SIZE, 0);
                this.configAttribs[5] = findConfigAttrib(egl, display, this.config, EGL10.EGL_STENCIL_SIZE, 0);

                calcValue();
            }

            public ConfigValue(int[] configAttribs) {
                this.configAttribs = configAttribs;

                calcValue();
            }

            /**
             * Packs the sizes into one int so that a plain compare ranks alpha presence first,
             * then depth presence, stencil presence, alpha size, green, blue, red, depth size and
             * stencil size. Sizes are taken mod 16 or 64 to fit their fields, and the total peaks
             * at 0x7FFFFFFF, so it never goes negative. RGBA 8888 with depth 16 and stencil 8
             * scores 0x78888408.
             */
            private void calcValue() {
                if (this.configAttribs[4] > 0) {
                    this.value += 0x20000000 + (((this.configAttribs[4] % 0x40)) << 6);
                }

                if (this.configAttribs[5] > 0) {
                    this.value += 0x10000000 + (this.configAttribs[5] % 0x40);
                }

                if (this.configAttribs[3] > 0) {
                    this.value += 0x40000000 + (((this.configAttribs[3] % 0x10)) << 24);
                }

                if (this.configAttribs[1] > 0) {
                    this.value += ((this.configAttribs[1] % 0x10)) << 20;
                }

                if (this.configAttribs[2] > 0) {
                    this.value += ((this.configAttribs[2] % 0x10)) << 16;
                }

                if (this.configAttribs[0] > 0) {
                    this.value += ((this.configAttribs[0] % 0x10)) << 12;
                }
            }

            @Override
            public int compareTo(ConfigValue another) {
                if (this.value < another.value) {
                    return -1;
                } else if (this.value > another.value) {
                    return 1;
                }

                return 0;
            }

            @Override
            public String toString() {
                // Colour prints as the alpha, blue, green and red sizes run together, so 8-bit
                // RGBA shows as 8888.
                return "{ color: " + configAttribs[3] + configAttribs[2] + configAttribs[1] + configAttribs[0] + "; depth: " + configAttribs[4] + "; stencil: " + configAttribs[5] + ";}";
            }
        }

        /**
         * Constructor for an Egret EGL Config Chooser. The six sizes (in bits)
         * of the minimum acceptable EGL configuration are specified. Each EGL
         * configuration will be scored against these sizes, and the closest
         * match will be returned.
         *
         * @param redSize     - Size of the red component
         * @param greenSize   - Size of the green component
         * @param blueSize    - Size of the blue component
         * @param alphaSize   - Size of the alpha component
         * @param depthSize   - Size of the depth buffer
         * @param stencilSize - Size of the stencil buffer
         */
        public EgretEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
            this.configAttribs = new int[]{redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize};
        }

        public EgretEGLConfigChooser(int[] pConfigAttribs) {
            this.configAttribs = pConfigAttribs;
        }

        /**
         * Returns defaultValue when EGL cannot report the attribute; callers pass 0, which
         * calcValue treats as absent.
         */
        private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
            int[] value = new int[1];
            if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
                return value[0];
            }
            return defaultValue;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

            // Try to find an exactly matching configuration first:
            int[] configSpec = {
                    // Required:
                    EGL10.EGL_RED_SIZE, this.configAttribs[0],
                    EGL10.EGL_GREEN_SIZE, this.configAttribs[1],
                    EGL10.EGL_BLUE_SIZE, this.configAttribs[2],
                    EGL10.EGL_ALPHA_SIZE, this.configAttribs[3],
                    EGL10.EGL_DEPTH_SIZE, this.configAttribs[4],
                    EGL10.EGL_STENCIL_SIZE, this.configAttribs[5],
                    // Requirement for GLES20
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };

            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // The exact request is tried first, limited to one result.
            if (egl.eglChooseConfig(display, configSpec, configs, 1, numConfigs) && (numConfigs[0] > 0)) {
                return configs[0];
            }

            // Fail to find an exactly match configuration, we choose the closest match configuration:
            int[] attribs = {
                    // Requirement for GLES20
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };

            // Fail to find a normal configuration, it means there is no configuration
            // which can fullfill the requirement of RENDERABLE_TYPE,
            // that is insane!
            if (!egl.eglChooseConfig(display, attribs, null, 0, numConfigs) || (numConfigs[0] <= 0)) {
                // No GLES 2 config exists at all, so null is returned.
                Log.e("device_policy", "Can not select an EGLConfig for rendering.");
                return null;
            }

            // Find a match from possible configurations with specified depth size and stencil size.
            int size = numConfigs[0];

            // The count from the null-array query above sizes both arrays, and the second query
            // fills them.
            ConfigValue[] allConfig = new ConfigValue[size];
            EGLConfig[] allConfigs = new EGLConfig[size];
            egl.eglChooseConfig(display, attribs, allConfigs, size, numConfigs);
            for(int i = 0; i < size; ++i)
                allConfig[i] = new ConfigValue(egl, display, allConfigs[i]);
            // EGL orders the configs by its own rules; the search below needs them by score.
            Arrays.sort(allConfig);

            // The requested sizes get the same kind of score, so they can be searched among the
            // real configs.
            ConfigValue testConfig = new ConfigValue(this.configAttribs);
            int begin = 0;
            int end = size;
            int mid;
            // Binary search that narrows begin and end by comparing the target score with the
            // middle config; afterwards begin steps up one unless it is the last index. With
            // scores 10, 20, 30, 40 and a target of 25, mid 2 sets end to 2, mid 1 sets begin to
            // 1, then begin becomes 2 and the config scored 30 is chosen.
            while (begin < (end - 1)) {
                mid = (begin + end) / 2;
                if (testConfig.compareTo(allConfig[mid]) < 0) {
                    end = mid;
                } else {
                    begin = mid;
                }
            }

            if (begin != (size -1)) {
                begin += 1;
            }
            Log.w("cocos2d", "Can't find EGLConfig match: " + testConfig + ", instead of closest one:" + allConfig[begin]);
            return allConfig[begin].config;
        }
    }

    /**
     * Judged only from Build.PRODUCT: exactly sdk, or containing _sdk or sdk_; the model is only
     * logged.
     */
    private static final boolean isAndroidEmulator() {
        String model = Build.MODEL;
        Log.d(TAG, "model=" + model);
        String product = Build.PRODUCT;
        boolean isEmulator = false;
        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        Log.d(TAG, "product=" + product);
        Log.d(TAG, "isEmulator=" + isEmulator);
        return isEmulator;
    }

    public void addSerachPath(String searchPath) {
        // Passes the path straight to native code.
        fgEnativeAddSearchPathefF(searchPath);
    }

    // ///////////////////////////////////////////////
    // protected void local properties
    // ///////////////////////////////////////////////
    protected void onLoadNativeLibraries() {
        try {
            // The library name comes from the manifest's android.app.lib_name meta-data. Any
            // failure, including missing meta-data, is printed and swallowed, so onCreate goes on
            // without the library.
            final ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            final Bundle bundle = ai.metaData;
            final String libName = bundle.getString("android.app.lib_name");
            System.loadLibrary(libName);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    // ===========================================================
    // Native Functions
    // ===========================================================
    
    protected static native void HmRnativeSetBasePackNameDQZ(final String str);
    /**
     * Static natives resolved from the library loaded in onLoadNativeLibraries; _CloseGame calls
     * this one on the closed game's GL thread.
     */
    protected static native void WfDnativeSafeMainLoopYBz(final String gameid);
    /**
     * The result is read as six sizes: red, green, blue, alpha, depth, stencil.
     */
    private static native int[] fNugetGLContextAttrsaGH();
    protected static native void fgEnativeAddSearchPathefF(final String absolutePath);
    protected static native void naenativeSetAbsolutePathuVf(final String absolutePath);
    /**
     * The hide-end callback passes the game id as the first argument, its orientation and a new
     * debug port, with the last flag false.
     */
    protected static native void qlhnativeSetNewGameYmS(final String absolutePath,boolean is_landscape,int debug_port,boolean is_debug);
    protected static native void ormnativeSetExistGameexS(final String absolutePath);
    /**
     * Called from StartGame on the caller's thread and from CloseGame on the current view's GL
     * thread.
     */
    protected static native void pwhnativeSetHideGamewLM();
}
