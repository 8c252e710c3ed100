/*
 * Stores string key-value pairs in SQLite, with one database file per game under the app's files
 * directory and one table per user inside it. Each instance is built from a context, game id and
 * user id, and `init()` opens the database. `DBOpenHelper` gets its file location from
 * `getDBPath()` through `CustomPathDatabaseContext`, and it creates the user's table when the
 * database is opened. After that, every item method works on the shared `mDatabase` handle and
 * builds its SQL from `getTableName()`. Failures are caught and printed, so reads fall back to
 * null or 0 and writes are dropped.
 */
package com.melneno.melneno;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * js引擎 对window.localStorage的实现
 */
public class SqliteLocalStorage {
    public static boolean verboseFlag;
    protected static boolean debugFlag;
    /**
     * File name used inside each game's directory, so a game's database ends up at
     * files/store/<gameId>/jsb.sqlite.
     */
    private static String DATABASE_NAME = "jsb.sqlite";
    /**
     * Passed to the open helper; since it stays at 1, `onUpgrade` is not reached for files this
     * code creates.
     */
    private static final int DATABASE_VERSION = 1;
    public static char markerChar;
    protected static char separatorChar;
    public static String labelText;
    public static String nameText;
    private static char prefixChar;
    private static String cacheText;
    private static String pathText;
    public static char delimiterChar;
    public static char quoteChar;
    public static double weightValue;
    protected static char flagChar;
    protected static double speedValue;
    public static int sizeLimit;
    /**
     * Prefix of each per-user table name, joined to the user id with an underscore.
     */
    private static String TABLE_NAME = "data";
    private static final String TAG = "LittleLocalStorage";
    private static double scaleFactor;
    protected static char typeChar;
    public static double thresholdValue;
    private static int unitCount;
    private static String keyText;
    private static String valueText;
    public static String titleText;
    public static double delayValue;
    protected static String tokenText;
    public static int pageLimit;
    public static String urlText;
    public static boolean enabledFlag;
    public static int maxCount;
    private static char modeChar;
    private static boolean readyFlag;
    protected static char kindChar;
    protected static double gainValue;
    protected static String hostText;
    protected static char levelChar;
    protected static boolean traceFlag;
    public static double markerRadius;
    public static char escapeChar;
    protected static double biasValue;
    private static int stepCount;
    protected static char tagChar;
    protected static boolean lockedFlag;
    private boolean openFlag;
    protected boolean syncFlag;
    protected int retryLimit;
    public boolean activeFlag;
    private int rowCount;
    private String lastKey;
    private boolean dirtyFlag;
    protected String lastValue;
    public String displayName;
    protected char joinChar;
    private int pageIndex;
    private char padChar;
    protected int batchCount;
    protected String statusText;
    protected String errorText;
    protected double loadFactor;
    public int itemCount;
    private double fillRatio;
    private int cursorIndex;
    protected int queueSize;
    private boolean closedFlag;
    protected boolean cachedFlag;
    public char fillChar;
    protected boolean pendingFlag;
    public boolean visibleFlag;
    public double progressValue;
    public double volumeValue;
    private int writeCount;
    private int readCount;
    public double alphaValue;
    protected double growthRate;

    /**
     * Built by `init()`; it owns the connection and decides where the file lives.
     */
    private DBOpenHelper mDatabaseOpenHelper = null;
    /**
     * Null until `init()` succeeds, and read by every item method; only `setItem` tries to open it
     * on demand, so the others throw, catch and return their fallback if it is still null.
     */
    private SQLiteDatabase mDatabase = null;

    /**
     * Held weakly so that this storage does not keep an Activity or other context alive; every
     * `get()` may return null once the context is collected.
     */
    private WeakReference<Context> mContextReference = null;

    /**
     * Selects the table; a null id still concatenates, giving the table data_null.
     */
    private String userId = null;

    /**
     * Selects the database directory, and `getDBPath()` checks it before use.
     */
    private String gameId = null;

    private static String getDefaultName(){
        return "mytestFunc";
    }
    public static long defaultId(){
        return 1L;
    }
    private static String fetchTestFuncTag(){
        return "mytestFunc";
    }
    public static long defaultHash(){
        return 1L;
    }
    private static String getDefaultHost(){
        return "mytestFunc";
    }
    private void flushPending(){
    }
    private static void noopFlush(){
    }
    private static long defaultValue(){
        return 1L;
    }
    private static int defaultCount(){
        return 1;
    }
    private String getDefaultKey(){
        return "mytestFunc";
    }
    public static long defaultBase(){
        return 1L;
    }
    private int defaultAnchor(){
        return 1;
    }
    protected static String getDefaultTag(){
        return "mytestFunc";
    }
    private long defaultQuota(){
        return 1L;
    }
    private void releaseResources(){
    }
    private static int defaultGroup(){
        return 1;
    }
    private void noopSync(){
    }
    protected static long defaultBudget(){
        return 1L;
    }
    protected static String getDefaultPrefix(){
        return "mytestFunc";
    }
    private static int defaultRatio(){
        return 1;
    }
    private String getTestLabel(){
        return "mytestFunc";
    }
    private int defaultShift(){
        return 1;
    }
    private long defaultSpan(){
        return 1L;
    }
    public static String getSharedLabel(){
        return "mytestFunc";
    }
    private long getDefaultTimeout(){
        return 1L;
    }
    private void clearCachedState(){
    }
    private long defaultMaxAge(){
        return 1L;
    }
    private static void noopReset(){
    }
    protected static void noopPause(){
    }
    protected static int defaultWeight(){
        return 1;
    }
    private void onIdleTick(){
    }
    private static String describeTestFunc(){
        return "mytestFunc";
    }
    public static long defaultSize(){
        return 1L;
    }
    private long defaultCreated(){
        return 1L;
    }
    protected static int defaultPriority(){
        return 1;
    }
    private static void noopMark(){
    }
    private static boolean isDisabledDefault(){
        return false;
    }
    private static long defaultTick(){
        return 1L;
    }
    public static void noopSetup(){
    }
    public static int defaultMode(){
        return 1;
    }
    public static long readDefaultLong(){
        return 1L;
    }
    public static int defaultFactor(){
        return 1;
    }
    protected static long defaultRetention(){
        return 1L;
    }
    private int defaultFinalShift(){
        return 1;
    }
    private long defaultQueueSize(){
        return 1L;
    }
    protected static void noopHalt(){
    }
    public static void noopPanic(){
    }
    public long defaultCapacity(){
        return 1L;
    }
    public String getLabelText(){
        return "mytestFunc";
    }
    public int defaultOffset(){
        return 1;
    }
    protected int defaultLevel(){
        return 1;
    }
    protected void noopResume(){
    }
    public void noopCommit(){
    }
    public String getHintText(){
        return "mytestFunc";
    }
    public int defaultRank(){
        return 1;
    }
    protected int defaultBulk(){
        return 1;
    }
    public void noopRefresh(){
    }
    protected void noopEnsure(){
    }
    protected boolean isDefaultEnabled(){
        return false;
    }
    protected long defaultDelay(){
        return 1L;
    }
    protected String getDefaultSuffix(){
        return "mytestFunc";
    }
    protected long defaultTtl(){
        return 1L;
    }
    public boolean isDefaultActive(){
        return false;
    }
    public int defaultMax(){
        return 1;
    }
    public long defaultResourceSize(){
        return 1L;
    }
    public void noopTick(){
    }
    protected int defaultChunk(){
        return 1;
    }
    public String getDisplayLabel(){
        return "mytestFunc";
    }
    protected long defaultCursor(){
        return 1L;
    }
    public void noopClose(){
    }

    /**
     * Only records the arguments; nothing touches disk until `init()`.
     */
    public SqliteLocalStorage(Context context, String gameId, String userId){
        this.mContextReference = new WeakReference<>(context);
        this.userId = userId;
        this.gameId = gameId;
    }


    /**
     * Swaps in a new context for later `init()` calls; an already open database keeps the file it
     * was opened on.
     */
    public void setContext(Context context){
        if(this.mContextReference != null){
            this.mContextReference.clear();
            this.mContextReference = null;
        }
        this.mContextReference = new WeakReference<>(context);
    }

    // Each user gets an own table inside the game's database
    private String getTableName(){
        // For example, user 42 gives the name "data_42".
        return quoteIdentifier(TABLE_NAME + "_" + userId);
    }
    /**
     * Wraps the name in double quotes and doubles any inner quote, so `a"b` becomes `"a""b"`. The
     * id then stays a single SQL identifier even when it holds spaces or quotes.
     */
    private static String quoteIdentifier(String name){
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
    /**
     * Builds the per-game directory and, before returning it, checks that its canonical form is
     * the store directory or lies inside it.
     */
    private String getDBPath(){
        String basePath = this.mContextReference.get().getFilesDir().getPath() + "/store";
        String path = basePath + "/" + this.gameId;
        try{
            // Canonical paths resolve `..` and symbolic links. Game id "../x" therefore resolves
            // to files/x, which fails the prefix test, while "g1" resolves to files/store/g1 and
            // passes.
            String canonicalBase = new File(basePath).getCanonicalPath();
            String canonicalPath = new File(path).getCanonicalPath();
            // Adding the separator to the prefix stops a sibling such as files/storeX from passing
            // as if it were inside files/store.
            if(!canonicalPath.equals(canonicalBase)
                    && !canonicalPath.startsWith(canonicalBase + File.separator)){
                throw new IllegalArgumentException("Invalid game id: " + this.gameId);
            }
        }catch(IOException e){
            throw new IllegalArgumentException("Invalid game id: " + this.gameId, e);
        }
        // Returns the uncanonicalised path; the canonical forms serve only the check.
        return path;
    }

    /**
     * Returns true once a writable connection is open, and false when the context is gone or when
     * opening throws, including the `IllegalArgumentException` from a rejected game id.
     */
    public boolean init(){
        if(this.mContextReference.get() != null){
            boolean isCreateTableSuc = true;
            try{
                // The application context is handed to the helper so that the database does not
                // depend on the lifetime of the given context.
                mDatabaseOpenHelper = new DBOpenHelper(this.mContextReference.get().getApplicationContext());
                // Opening runs `onCreate` on a new file or `onOpen` on an existing one, so the
                // user's table exists when this returns.
                mDatabase = mDatabaseOpenHelper.getWritableDatabase();
            }
            catch(Exception e){
                isCreateTableSuc = false;
            }
            return isCreateTableSuc;
        }
        return false;
    }

    /**
     * Releases the connection; a later call on this instance then reaches a closed database and
     * falls into the catch blocks.
     */
    public void destroy(){
        if(null != mDatabase)
            mDatabase.close();
    }

    /**
     * Stores or overwrites one value. A row with the same key is removed and a new row inserted,
     * so the updated key gets a new rowid and can move later in the order `getKey` uses.
     */
    public void setItem(String key, String value){
        try{
            String sql = "replace into " + getTableName() + "(key,value)values(?,?)";
            // 上面代码可以替代“delete form table where key=key”和“insert into table values(key,value)”
            if (mDatabase == null) {
                // Its boolean result is ignored; if opening failed, the `execSQL` below throws and
                // the catch swallows it.
                init();
            }
            mDatabase.execSQL(sql, new Object[] { key, value });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns the stored value, or null when the key is absent, the database is not open, or the
     * query fails.
     */
    public String getItem(String key){
        String value = null;
        try{
            String sql = "select value from "+ getTableName() + " where key=?";
            // The key is bound as a parameter, so quotes in it cannot change the statement.
            Cursor cursor = mDatabase.rawQuery(sql, new String[] { key });
            while (cursor.moveToNext()) {
                // `key` is the primary key, so at most one row should come back; a second row is
                // logged and ignored, and the first value is kept.
                if(value != null){
                    Log.e(TAG, "The key contains more than one value.");
                    break;
                }
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Deleting a key that is not present changes nothing and raises no error.
     */
    public void removeItem(String key){
        try{
            String sql = "delete from " + getTableName() + " where key=?";
            mDatabase.execSQL(sql, new Object[] { key });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Empties only this user's table; other users' tables in the same game file keep their rows.
     */
    public void clear(){
        try{
            String sql = "delete from " + getTableName();
            mDatabase.execSQL(sql);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns the key at a zero-based position in rowid order, or null when the position is out of
     * range.
     */
    public String getKey(int index){
        String key = null;
        try{
            // Rowid order roughly follows insertion order. With a, b, c inserted, index 1 yields b
            // and index 3 fails the range check.
            String sql = "select key from " + getTableName() + " order by rowid asc";
            Cursor cursor = mDatabase.rawQuery(sql, null);
            // This checks against the row count before walking, so a negative or too-large index
            // returns at once without scanning.
            if (index < 0 || index >= cursor.getCount()) {
                cursor.close();
                return null;
            }
            int col = 0;
            // Steps through the rows one at a time, counting until the counter equals the index.
            while (cursor.moveToNext()) {
                if (col == index) {
                    key = cursor.getString(cursor.getColumnIndex("key"));
                    break;
                }
                col++;
            }
            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return key;
    }
    /**
     * Returns the number of keys in this user's table, or 0 when the query fails or no database is
     * open.
     */
    public int getLength(){
        int len = 0;
        try{
            // `count(*)` always yields exactly one row, read back through its alias `nums`.
            String sql = "select count(*) as nums from " + getTableName();
            Cursor cursor = mDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                len = cursor.getInt(cursor.getColumnIndex("nums"));
                break;
            }
            cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return len;
    }

    /**
     * It is an inner class rather than a static one so that it can call the outer instance's
     * `getDBPath()` and `getTableName()`. Each helper is therefore bound to one game and one user.
     */
    private class DBOpenHelper extends SQLiteOpenHelper {
        DBOpenHelper(Context context) {
            // The wrapping context redirects the file to the game's directory, away from the
            // platform's default database directory.
            super(new CustomPathDatabaseContext(context, getDBPath()),
                    DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs when the database file is first created, and from onOpen for each user after.
            final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+ getTableName() + "(key TEXT PRIMARY KEY,value TEXT);";
            // `IF NOT EXISTS` makes the repeated run from `onOpen` harmless once the table is
            // there.
            db.execSQL(CREATE_TABLE_SQL);
        }
        @Override
        public void onOpen(SQLiteDatabase db) {
            // A further user of the game's existing database file gets an own table too.
            onCreate(db);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs; no table is dropped or altered here.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        }
    }

    /**
     * Redirects the database location that the open helper asks its context for, so the file lands
     * in `mDirPath`.
     */
    private class CustomPathDatabaseContext extends ContextWrapper {
        private String mDirPath;

        public CustomPathDatabaseContext(Context base, String dirPath) {
            super(base);
            mDirPath = dirPath;
        }

        /**
         * Creates the game directory on first use, since SQLite will not create missing parent
         * directories.
         */
        @Override
        public File getDatabasePath(String name) {
            File result = new File(this.mDirPath + File.separator
                    + name);
            if (!result.getParentFile().exists()) {
                result.getParentFile().mkdirs();
            }
            return result;
        }
        /**
         * The `mode` flags are ignored; the file is opened at the redirected path.
         */
        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                                   SQLiteDatabase.CursorFactory factory) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        }

        /**
         * Same redirection for the overload that also takes an error handler, which is passed on
         * unchanged.
         */
        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(),factory, errorHandler);
        }
    }
}
