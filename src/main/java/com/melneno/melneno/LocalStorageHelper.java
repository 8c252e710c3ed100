/*
 * Keeps one process-wide helper for a game id and user id pair, and forwards key-value calls to
 * the storage object that helper owns. getInstance builds the helper on first use. A later call
 * with a different game or user id destroys the current storage and replaces the helper, so only
 * the most recently requested pair has a live helper. Every getInstance call, including one that
 * reuses the helper, refreshes the context held by the helper and its storage before returning it.
 */
package com.melneno.melneno;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;


public class LocalStorageHelper 
{    
    public static int versionCode;    
    protected static char escapeChar;    
    protected static boolean dirty;    
    protected static boolean loaded;    
    public static int maxEntries;    
    protected static int pendingCount;    
    private static String cachedKey;    
    public static int bufferSize;    
    private static String cachedValue;    
    protected static double scaleFactor;    
    private static char fillChar;    
    private static char padChar;    
    protected static String defaultName;    
    public static boolean strictMode;    
    public static double maxValue;    
    private static int retryCount;    
    protected static double threshold;    
    protected static double delayFactor;    
    public static char flagChar;    
    public static boolean verbose;    
    private static boolean paused;    
    protected static String defaultTag;    
    protected static double timeoutFactor;    
    /**
     * The single shared helper, null until the first getInstance call; when the ids change it is
     * replaced rather than updated.
     */
    private static LocalStorageHelper _instance;    
    protected static int errorCount;    
    protected static boolean initialized;    
    protected static boolean syncPending;    
    public static double minValue;    
    private static char maskChar;    
    private static double lastScale;    
    public static char typeChar;    
    protected static char separatorChar;    
    protected static char delimiterChar;    
    private static double baseOffset;    
    private static boolean debugEnabled;    
    private double lastTimestamp;    
    protected int retryLimit;    
    private double startTime;    
    protected boolean ready;    
    protected double opacity;    
    public boolean enabled;    
    private String label;    
    private char codeChar;    
    public double speed;    
    public String title;    
    public int counter;    
    protected String localPath;    
    protected String storageTag;    
    protected boolean closed;    
    public boolean focused;    
    public boolean connected;    
    private double duration;    
    private boolean active;    
    protected char keyChar;    
    protected double progress;    
    public int sequence;    
    public double rate;    
    private double elapsed;    
    public String subtitle;    
    protected double distance;    
    private String region;    
    public String displayName;    
    private String cachedToken;    
    private char suffixChar;    
    protected boolean autoSyncEnabled;    
    /**
     * Reset to the application context on every getInstance call, not only at construction.
     */
    private WeakReference<Context> mContextReference;    
    /**
     * The ids this helper was built with; getInstance compares them with the requested pair to
     * decide whether to rebuild.
     */
    private String gameId;    
    private String userId;    
    /**
     * Owned storage that every item method forwards to; it is created and initialised in the
     * constructor and destroyed by getInstance when the ids change.
     */
    private SqliteLocalStorage mLocalStorage;    
    private static String getTestFuncTag(){ return "mytestFunc"; }    
    protected static boolean isPremium(){ return false; }    
    private boolean isRunning(){ return false; }    
    private static int getRetryDelay(){ return 1; }    
    protected static void resetState(){}    
    protected static boolean isDisabled(){ return false; }    
    public static int getMinVersion(){ return 1; }    
    public static int getMaxVersion(){ return 1; }    
    private static boolean isExpired(){ return false; }    
    protected static long getStartOffset(){ return 1; }    
    protected static long getEndOffset(){ return 1; }    
    private long getSessionLength(){ return 1; }    
    private int getPriority(){ return 1; }    
    private static String getTestFuncName(){ return "mytestFunc"; }    
    private void clearCache(){}    
    protected static boolean isSupported(){ return false; }    
    private static boolean isBlocked(){ return false; }    
    private String getTestFuncId(){ return "mytestFunc"; }    
    private int getRetryCount(){ return 1; }    
    private int getBatchSize(){ return 1; }    
    public static String getTestFuncPath(){ return "mytestFunc"; }    
    private void releaseResources(){}    
    protected static String getTestFuncHint(){ return "mytestFunc"; }    
    private String getTestFuncLabel(){ return "mytestFunc"; }    
    public static String getTestFuncTitle(){ return "mytestFunc"; }    
    private boolean isHidden(){ return false; }    
    private static long getTimestamp(){ return 1; }    
    private static String getTestFuncCode(){ return "mytestFunc"; }    
    protected static int getErrorCode(){ return 1; }    
    protected void prepareLayout(){}    
    protected int getCacheSize(){ return 1; }    
    protected void flushBuffer(){}    
    protected long getElapsedTime(){ return 1; }    
    public String getTestFuncText(){
       return "mytestFunc"; }    
    protected void refreshState(){}    
    protected String getTestFuncUrl(){ return "mytestFunc"; }    
    protected String getTestFuncType(){ return "mytestFunc"; }    
    /**
     * Uses "100000" as both game id and user id, so calling this after a helper was built for
     * other ids rebuilds it with these defaults.
     */
    public static synchronized LocalStorageHelper getInstance(Context context )
    {
        return getInstance(context, "100000", "100000");
    }
    
    /**
     * Synchronized on the class, so two threads can't both find a null instance and build two
     * helpers; the call from the one-argument overload re-enters the same lock.
     */
    public static synchronized LocalStorageHelper getInstance(Context context, String mygameId, String myuserId)
    {
       // From here on only the application context is kept, so the static helper never holds the
       // Activity that was passed in; a null context throws NullPointerException here.
       context = context.getApplicationContext();
       if(_instance == null)
       {
            _instance = new LocalStorageHelper(context, mygameId, myuserId);
       }
       else
       {
            // TextUtils.equals counts two nulls as equal, so a helper built with null ids is
            // reused for null ids. Example: a helper for game "100000" asked for game "7" fails
            // this test and is rebuilt.
            if(!TextUtils.equals(_instance.gameId, mygameId) || !TextUtils.equals(_instance.userId, myuserId))
            {
                // The old storage gets its destroy() call before the helper that owns it is
                // replaced by one with a fresh storage.
                _instance.mLocalStorage.destroy();
                _instance = null;
                _instance = new LocalStorageHelper(context, mygameId, myuserId);
            }
       }
       // Runs for new and reused helpers alike, so the storage always ends up with the context
       // from the latest call.
       _instance.mContextReference = new WeakReference<Context>(context);
       _instance.mLocalStorage.setContext(context);
       return _instance;
    }
    
    /**
     * This and the item methods below pass straight through to the storage built for the current
     * ids, so which data they see depends on the last getInstance call.
     */
    public void setItem(String key, String value)
    {
        mLocalStorage.setItem(key, value);
    }
    
    public String getItem(String key)
    {
        return mLocalStorage.getItem(key);
    }
    
    public void removeItem(String key)
    {
        mLocalStorage.removeItem(key);
    }
    
    public void clear()
    {
        mLocalStorage.clear();
    }
    
    public String getKey(int index)
    {
        return mLocalStorage.getKey(index);
    }
    
    public int getLength()
    {
        return   mLocalStorage.getLength();
    }
    
    /**
     * Private, so instances come only from getInstance; init() runs before the constructor
     * returns, so no item method can reach uninitialised storage.
     */
    private LocalStorageHelper(Context context, String mygameId, String myuserId)
    {
        mContextReference = new WeakReference<Context>(context);
        gameId = mygameId;
        userId = myuserId;
        mLocalStorage = new SqliteLocalStorage(context, gameId, userId);
        mLocalStorage.init();
    }
}
