/*
 * Opens the app's SQLite database through ORMLite and fills it from a copy bundled in the app's
 * assets. A static instance is created on first use. createDataBase then reads the version of the
 * local file and, when it is below DATABASE_VERSION, overwrites the file with the asset and stamps
 * the new version. A raw SQLiteDatabase in myDataBase is opened beside the ORMLite connection for
 * these version checks and is closed by close. The schema callbacks only log, since the tables
 * come from the copied file.
 */
package hu.daltavik.lungtumourfilter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Both the copy and the raw open use the context's database path of DB_NAME, the same file the
     * helper opens by DB_NAME.
     */
    private static final String DB_NAME = "lungtumourfilter.db";

    /**
     * Version stamped onto the copied file; a local file reporting a lower version is replaced on
     * the next createDataBase.
     */
    private static final int DATABASE_VERSION = 9;

    private final Context myContext;
    /**
     * Raw connection set by openDataBase; the version check and the copy both close it and set it
     * back to null.
     */
    private SQLiteDatabase myDataBase;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }

    /**
     * Failures are logged, not rethrown, but the Error that createDataBase throws when copying
     * fails is not an Exception and still escapes.
     */
    public static void createInstance(Context context) {
        instance = new DatabaseHelper(context);
        try {
            // instance is already set at this point, so getInstance returns it here instead of
            // recursing.
            getInstance(context).createDataBase();
            getInstance(context).openDataBase();
        } catch (Exception e) {
            Log.e("LungTumourFilter", e.getMessage(), e);
        }
    }

    public static void destroyInstance() {
        instance.close();
        instance = null;
    }

    /**
     * The context is only used when no instance exists yet.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            createInstance(context);
            return instance;
        }
    }

    public void callInTransaction(Callable<Void> callable) {
        try {
            // On an SQLException TransactionManager rolls back the callable's work, and the
            // exception is only printed.
            TransactionManager.callInTransaction(connectionSource, callable);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Replaces the local database with the bundled asset copy when it is older than DATABASE_VERSION.
    public void createDataBase() throws IOException {
        int dbV = checkDataBaseVersion();
        Log.d(LOG_TAG, "createDataBase checkDataBaseVersion: " + dbV);
        // For example, a stored version 8 triggers the copy, while 9 leaves the file as it is.
        if (dbV < DATABASE_VERSION) {
            // Creates the database file and its directory before FileOutputStream writes over it,
            // and closes that connection so none stays open on the file being overwritten.
            this.getWritableDatabase().close();
            try {
                copyDataBase();
                openDataBase();
                // Stamping the version makes the next check read 9 and skip the copy.
                myDataBase.setVersion(DATABASE_VERSION);
                myDataBase.close();
                myDataBase = null;
            } catch (Exception e) {
                throw new Error("Error copying database");
            }

        }

    }

    private int checkDataBaseVersion() {
        Log.d(LOG_TAG, "checkDataBaseVersion");
        try {
            // With CREATE_IF_NECESSARY a missing file is created empty with version 0, which makes
            // createDataBase copy; a failure to open also counts as 0.
            openDataBase();
        } catch (SQLException | android.database.SQLException sqle) {
            return 0;
        }
        int version = myDataBase.getVersion();
        myDataBase.close();
        myDataBase = null;
        return version;
    }

    private void copyDataBase() throws IOException {
        Log.d(LOG_TAG, "copyDataBase");

        InputStream myInput = myContext.getAssets().open(DB_NAME);

        String outFileName = myContext.getDatabasePath(DB_NAME).getPath();

        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which ends the 1 KB copy loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public void openDataBase() throws SQLException {
        Log.d(LOG_TAG, "openDataBase");

        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Log.d(LOG_TAG, "writeable " + (!myDataBase.isReadOnly()));
    }

    @Override
    public synchronized void close() {
        Log.d(LOG_TAG, "close");
        if (myDataBase != null)
            myDataBase.close();

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Log.d(LOG_TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.d(LOG_TAG, "onUpgrade");
    }
}
