/*
 * Stores and queries catalogue records in one SQLite table, notes, which the nested helper creates
 * at schema version 6 or migrates forward by adding columns. Callers construct the adapter with a
 * Context and call open() before any other method, because every query and update goes through the
 * mDb handle that open() sets. Writes return the new row id or whether a row changed, and most
 * reads return a Cursor already moved to its first row. backup() and restore() copy the raw
 * database file to and from the directory named by MainActivity.base, and restore() leaves mDb
 * closed.
 */
package kava.mymedia.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kava.mymedia.MainActivity;

public class NotesDbAdapter {

    /**
     * Column names of the notes table. Every query here selects through these constants, and
     * SearchInfoBinder reads cursor columns by the same names, so renaming one means changing both
     * sides.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_YEAR = "year";
    public static final String KEY_ANNOTATION = "annotation";
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_COVER_URL = "coverurl";
    /**
     * The AUTOINCREMENT primary key. CursorAdapter subclasses such as SearchInfoBinder need a
     * column with exactly this name in any cursor they are given.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_IMDBID = "imdbid";
    public static final String KEY_HUBID = "hubid";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATE = "date";
    public static final String KEY_GENRE = "genre";
    public static final String KEY_USER_RATE = "userrate";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_ACTORS = "actors";
    public static final String KEY_SOURCE_TYPE = "sourcetype";
    public static final String KEY_SERIES_ID = "seriesid";
    public static final String KEY_SERIES_NAME = "seriesname";
    public static final String KEY_SERIES_NUMBER = "seriesnumber";
    public static final String KEY_COMMENTS = "comments";
    public static final String KEY_SOURCE_URL = "sourceurl";
    public static final String KEY_STATUS = "status";
    public static final String KEY_BOOK_URL = "bookurl";
    public static final String sort_date = "";
    public static final String sort_title = "";
    public static final String KEY_EXTERNAL_RATING = "exrating";
    public static final String KEY_TODO = "todo";
    public static final String KEY_WATCHED_SEASON = "watchedseason";
    public static final String KEY_WATCHED_SERIES = "watchedseries";
    public static final String KEY_TRAILER = "trailer";

    private static final String TAG = "NotesDbAdapter";

    /**
     * Set only by open(). Every data method dereferences mDb, so calling one before open() throws
     * a NullPointerException. restore() closes mDb and leaves it closed.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    /**
     * Holds the stored version seen by the last onCreate call. It is static, so every adapter
     * instance shares it.
     */
    private static int currentVersion;

    /**
     * The full version 6 schema has 27 columns, all NOT NULL, so each insert must give a non-null
     * value for the 26 columns other than _id. deleteBase() runs the same statement to rebuild the
     * table.
     */
    private static final String DATABASE_CREATE =
            "create table notes (_id integer primary key autoincrement, "
                    + "date text not null,"
                    + "category text not null, title text not null, genre text not null, author text not null, actors text not null, " +
                    "year text not null, annotation text not null, type text not null, imdbid text not null, hubid text not null, exrating text not null, coverurl text not null, status text not null, " +
                    "sourcetype text not null, sourceurl text not null, bookurl text not null, comments text not null, userrate double not null, seriesid text not null, " +
                    "seriesname text not null, seriesnumber text not null, watchedseason int not null, watchedseries int not null, trailer text not null, todo int not null);";

    /**
     * The file name passed to SQLiteOpenHelper, so the file lives in the app's database directory.
     * backup() also uses it as the name of the copy.
     */
    private static final String DATABASE_NAME = "data";
    private static final String DATABASE_TABLE = "notes";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files with their stored
     * version, so each new step goes at the end of that switch.
     */
    private static final int DATABASE_VERSION = 6;

    private final Context mCtx;
    public NotesDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Creates or migrates the file through the helper as needed and keeps a writable handle. It
     * returns this so construction and opening can be chained. getWritableDatabase throws if the
     * file cannot be opened for writing.
     */
    public NotesDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public long createNote(String category, String date, String genre, String title, String author, String year, String exrating,
                           String actors, String annotation, String imdbid, String hubid, String coverurl, String type, String status,
                           String sourcetype, String sourceurl, String bookurl, String comments, Double userRate, String seriesId,
                           String seriesName, String seriesNumber, int todo, int watchedSeason, int watchedSeries, String trailer) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CATEGORY, category);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_GENRE, genre);
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_AUTHOR, author);
        initialValues.put(KEY_YEAR, year);
        initialValues.put(KEY_ACTORS, actors);
        initialValues.put(KEY_ANNOTATION, annotation);
        initialValues.put(KEY_IMDBID, imdbid);
        initialValues.put(KEY_HUBID, hubid);
        initialValues.put(KEY_EXTERNAL_RATING, exrating);
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_COVER_URL, coverurl);
        initialValues.put(KEY_STATUS, status);
        initialValues.put(KEY_SOURCE_TYPE, sourcetype);
        initialValues.put(KEY_SOURCE_URL, sourceurl);
        initialValues.put(KEY_BOOK_URL, bookurl);
        initialValues.put(KEY_COMMENTS, comments);
        initialValues.put(KEY_USER_RATE, userRate);
        initialValues.put(KEY_SERIES_ID, seriesId);
        initialValues.put(KEY_SERIES_NAME, seriesName);
        initialValues.put(KEY_SERIES_NUMBER, seriesNumber);
        initialValues.put(KEY_TODO, todo);
        initialValues.put(KEY_WATCHED_SEASON, watchedSeason);
        initialValues.put(KEY_WATCHED_SERIES, watchedSeries);
        initialValues.put(KEY_TRAILER, trailer);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Overwrites every non-key column of the row whose _id equals rowId. Returns true when that
     * row changed and false when no row has the id. Because every column is NOT NULL, a null
     * argument makes the update throw a constraint exception rather than return false.
     */
    public boolean updateNote(long rowId, String category, String date, String genre, String title, String author, String year, String exrating,
                              String actors, String annotation, String imdbid, String hubid, String coverurl, String type, String status,
                              String sourcetype, String sourceurl, String bookurl, String comments, Double userRate, String seriesId,
                              String seriesName, String seriesNumber, int todo, int watchedSeason, int watchedSeries, String trailer) {
        ContentValues args = new ContentValues();
        args.put(KEY_CATEGORY, category);
        args.put(KEY_DATE, date);
        args.put(KEY_GENRE, genre);
        args.put(KEY_TITLE, title);
        args.put(KEY_AUTHOR, author);
        args.put(KEY_YEAR, year);
        args.put(KEY_ACTORS, actors);
        args.put(KEY_ANNOTATION, annotation);
        args.put(KEY_IMDBID, imdbid);
        args.put(KEY_HUBID, hubid);
        args.put(KEY_EXTERNAL_RATING, exrating);
        args.put(KEY_TYPE, type);
        args.put(KEY_COVER_URL, coverurl);
        args.put(KEY_STATUS, status);
        args.put(KEY_SOURCE_TYPE, sourcetype);
        args.put(KEY_SOURCE_URL, sourceurl);
        args.put(KEY_BOOK_URL, bookurl);
        args.put(KEY_COMMENTS, comments);
        args.put(KEY_USER_RATE, userRate);
        args.put(KEY_SERIES_ID, seriesId);
        args.put(KEY_SERIES_NAME, seriesName);
        args.put(KEY_SERIES_NUMBER, seriesNumber);
        args.put(KEY_TODO, todo);
        args.put(KEY_WATCHED_SEASON, watchedSeason);
        args.put(KEY_WATCHED_SERIES, watchedSeries);
        args.put(KEY_TRAILER, trailer);

        // rowId is a long, so concatenating it yields a plain numeric clause such as _id=42.
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean updateNoteWithoutUserData(long rowId, String category, String genre, String title, String author, String year, String exrating,
                                             String actors, String annotation, String imdbid, String hubid, String type,
                                             String sourcetype, String sourceurl, String bookurl, String seriesId,
                                             String seriesName, String seriesNumber, String trailer) {
        ContentValues args = new ContentValues();
        args.put(KEY_CATEGORY, category);
        args.put(KEY_GENRE, genre);
        args.put(KEY_TITLE, title);

        args.put(KEY_AUTHOR, author);
        args.put(KEY_YEAR, year);
        args.put(KEY_ACTORS, actors);
        args.put(KEY_ANNOTATION, annotation);
        args.put(KEY_IMDBID, imdbid);
        args.put(KEY_HUBID, hubid);

        args.put(KEY_EXTERNAL_RATING, exrating);
        args.put(KEY_TYPE, type);

        args.put(KEY_SOURCE_TYPE, sourcetype);
        args.put(KEY_SOURCE_URL, sourceurl);
        args.put(KEY_BOOK_URL, bookurl);

        args.put(KEY_SERIES_ID, seriesId);
        args.put(KEY_SERIES_NAME, seriesName);
        args.put(KEY_SERIES_NUMBER, seriesNumber);

        args.put(KEY_TRAILER, trailer);

        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Returns true only when a row with that _id existed and was removed. An unknown id returns
     * false and deletes nothing.
     */
    public boolean deleteNote(long rowId) {
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Drops the notes table and recreates it empty from DATABASE_CREATE, so every row is lost. The
     * stored database version is left alone, so no migration runs on the next open. It always
     * returns true, and a failing statement throws instead.
     */
    public boolean deleteBase() {
        mDb.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        mDb.execSQL(DATABASE_CREATE);
        return true;
    }

    /**
     * Returns every row whose category equals the argument exactly, newest first by the date
     * column. date is text, so DESC sorts by string order, which matches time order only for date
     * formats that sort that way. Unlike the fetchNote methods, this cursor is left before its
     * first row.
     */
    public Cursor fetchDataWithCategory(String category) {
        return mDb.query(DATABASE_TABLE, new String[] {
                        KEY_ROWID,
                        KEY_CATEGORY,
                        KEY_DATE,
                        KEY_GENRE,
                        KEY_TITLE,
                        KEY_AUTHOR,
                        KEY_YEAR,
                        KEY_EXTERNAL_RATING,
                        KEY_COVER_URL,
                        KEY_ANNOTATION,
                        KEY_ACTORS,
                        KEY_TYPE,
                        KEY_IMDBID,
                        KEY_HUBID,
                        KEY_STATUS,
                        KEY_SOURCE_TYPE,
                        KEY_SOURCE_URL,
                        KEY_BOOK_URL,
                        KEY_COMMENTS,
                        KEY_USER_RATE,
                        KEY_SERIES_ID,
                        KEY_SERIES_NAME,
                        KEY_SERIES_NUMBER,
                        KEY_TODO,
                        KEY_WATCHED_SEASON,
                        KEY_WATCHED_SERIES,
                        KEY_TRAILER},
                KEY_CATEGORY + "=?", new String[]{category}, null, null, KEY_DATE + " DESC", null);
    }

    /**
     * Matches the title exactly and with case sensitivity under the default binary comparison. The
     * order of results is unspecified, and the cursor starts before its first row.
     */
    public Cursor searchWithTitle(String title) {
        return mDb.query(DATABASE_TABLE, new String[] {
                        KEY_ROWID,
                        KEY_CATEGORY,
                        KEY_DATE,
                        KEY_GENRE,
                        KEY_TITLE,
                        KEY_AUTHOR,
                        KEY_YEAR,
                        KEY_EXTERNAL_RATING,
                        KEY_COVER_URL,
                        KEY_ANNOTATION,
                        KEY_ACTORS,
                        KEY_TYPE,
                        KEY_IMDBID,
                        KEY_HUBID,
                        KEY_STATUS,
                        KEY_SOURCE_TYPE,
                        KEY_SOURCE_URL,
                        KEY_BOOK_URL,
                        KEY_COMMENTS,
                        KEY_USER_RATE,
                        KEY_SERIES_ID,
                        KEY_SERIES_NAME,
                        KEY_SERIES_NUMBER,
                        KEY_TODO,
                        KEY_WATCHED_SEASON,
                        KEY_WATCHED_SERIES,
                        KEY_TRAILER},
                KEY_TITLE + "=?", new String[]{title}, null, null, null, null);
    }

    /**
     * Looks up rows by imdbid, limited to a fixed source-type literal. The returned cursor is
     * moved to its first row. When nothing matches, moveToFirst returns false and getCount() is 0,
     * so callers must check before reading. DISTINCT removes nothing here because the unique _id
     * is always selected.
     */
    public Cursor fetchNoteWithImdbId(String imdbid) {

        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {
                                KEY_ROWID,
                                KEY_CATEGORY,
                                KEY_DATE,
                                KEY_GENRE,
                                KEY_TITLE,
                                KEY_AUTHOR,
                                KEY_YEAR,
                                KEY_EXTERNAL_RATING,
                                KEY_COVER_URL,
                                KEY_ANNOTATION,
                                KEY_ACTORS,
                                KEY_TYPE,
                                KEY_IMDBID,
                                KEY_HUBID,
                                KEY_STATUS,
                                KEY_SOURCE_TYPE,
                                KEY_SOURCE_URL,
                                KEY_BOOK_URL,
                                KEY_COMMENTS,
                                KEY_USER_RATE,
                                KEY_SERIES_ID,
                                KEY_SERIES_NAME,
                                KEY_SERIES_NUMBER,
                                KEY_TODO,
                                KEY_WATCHED_SEASON,
                                KEY_WATCHED_SERIES,
                                KEY_TRAILER},
                        KEY_IMDBID + "=? AND " + KEY_SOURCE_TYPE + "=?", new String[]{imdbid, "omdb"}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Does the same lookup as fetchNoteWithImdbId with a different source-type literal. The id is
     * still compared against the imdbid column, so the two sources share that column and are told
     * apart only by sourcetype.
     */
    public Cursor fetchNoteWithKinopoiskId(String imdbid) {

        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {
                                KEY_ROWID,
                                KEY_CATEGORY,
                                KEY_DATE,
                                KEY_GENRE,
                                KEY_TITLE,
                                KEY_AUTHOR,
                                KEY_YEAR,
                                KEY_EXTERNAL_RATING,
                                KEY_COVER_URL,
                                KEY_ANNOTATION,
                                KEY_ACTORS,
                                KEY_TYPE,
                                KEY_IMDBID,
                                KEY_HUBID,
                                KEY_STATUS,
                                KEY_SOURCE_TYPE,
                                KEY_SOURCE_URL,
                                KEY_BOOK_URL,
                                KEY_COMMENTS,
                                KEY_USER_RATE,
                                KEY_SERIES_ID,
                                KEY_SERIES_NAME,
                                KEY_SERIES_NUMBER,
                                KEY_TODO,
                                KEY_WATCHED_SEASON,
                                KEY_WATCHED_SERIES,
                                KEY_TRAILER},
                        KEY_IMDBID + "=? AND " + KEY_SOURCE_TYPE + "=?", new String[]{imdbid, "kinopoisk"}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Selects the one row with this _id and returns the cursor on that row, or an empty cursor
     * when the id is unknown.
     */
    public Cursor fetchNoteWithRowId(long rowId) throws SQLException {

        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {
                                KEY_ROWID,
                                KEY_CATEGORY,
                                KEY_DATE,
                                KEY_GENRE,
                                KEY_TITLE,
                                KEY_AUTHOR,
                                KEY_YEAR,
                                KEY_EXTERNAL_RATING,
                                KEY_COVER_URL,
                                KEY_ANNOTATION,
                                KEY_ACTORS,
                                KEY_TYPE,
                                KEY_IMDBID,
                                KEY_HUBID,
                                KEY_STATUS,
                                KEY_SOURCE_TYPE,
                                KEY_SOURCE_URL,
                                KEY_BOOK_URL,
                                KEY_COMMENTS,
                                KEY_USER_RATE,
                                KEY_SERIES_ID,
                                KEY_SERIES_NAME,
                                KEY_SERIES_NUMBER,
                                KEY_TODO,
                                KEY_WATCHED_SEASON,
                                KEY_WATCHED_SERIES,
                                KEY_TRAILER},
                        KEY_ROWID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Requires category, title and annotation all to match exactly, and the description argument
     * is compared with the annotation column. No unique constraint covers these columns, so
     * several rows can match, and the cursor sits on the first of them.
     */
    public Cursor fetchNoteWithData(String category, String title, String description) throws SQLException {

        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {
                                KEY_ROWID,
                                KEY_CATEGORY,
                                KEY_DATE,
                                KEY_GENRE,
                                KEY_TITLE,
                                KEY_AUTHOR,
                                KEY_YEAR,
                                KEY_EXTERNAL_RATING,
                                KEY_COVER_URL,
                                KEY_ANNOTATION,
                                KEY_ACTORS,
                                KEY_TYPE,
                                KEY_IMDBID,
                                KEY_HUBID,
                                KEY_STATUS,
                                KEY_SOURCE_TYPE,
                                KEY_SOURCE_URL,
                                KEY_BOOK_URL,
                                KEY_COMMENTS,
                                KEY_USER_RATE,
                                KEY_SERIES_ID,
                                KEY_SERIES_NAME,
                                KEY_SERIES_NUMBER,
                                KEY_TODO,
                                KEY_WATCHED_SEASON,
                                KEY_WATCHED_SERIES,
                                KEY_TRAILER},
                        KEY_CATEGORY + "=? AND " + KEY_TITLE + "=? AND " + KEY_ANNOTATION + "=?", new String[]{category, title, description}, null, null,
                        null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * This and the single-purpose updates below write only the columns they name and leave the
     * rest of the row as it is. Each returns true when the row with rowId exists and was changed.
     */
    public boolean updateNoteCover(long rowId, String coverurl) {
        ContentValues args = new ContentValues();
        args.put(KEY_COVER_URL, coverurl);
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Writes the comment and the rating together. A null userRate breaks the NOT NULL constraint
     * on userrate and the update throws.
     */
    public boolean updateUserRate(long rowId, String comment, Double userRate) {
        ContentValues args = new ContentValues();
        args.put(KEY_COMMENTS, comment);
        args.put(KEY_USER_RATE, userRate);
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    public boolean updateExRate(long rowId, String exrate) {
        ContentValues args = new ContentValues();
        args.put(KEY_EXTERNAL_RATING, exrate);
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    /**
     * The watched counters are stored as integers and replace the previous values. The method does
     * not check them against the series columns.
     */
    public boolean updateWatchedInfo(long rowId, int watchedSeason, int watchedSeries) {
        ContentValues args = new ContentValues();
        args.put(KEY_WATCHED_SEASON, watchedSeason);
        args.put(KEY_WATCHED_SERIES, watchedSeries);

        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
    public boolean updateTodo(long rowId, int todo) {
        ContentValues args = new ContentValues();
        if (todo == 1) {
            args.put(KEY_TODO, todo);
            args.put(KEY_STATUS, "0");
        } else if (todo == 0){
            args.put(KEY_TODO, todo);
            args.put(KEY_STATUS, "1");
        } else {
            args.put(KEY_TODO, 0);
        }

        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean updateBookUrl(long rowId, String bookurl) {
        ContentValues args = new ContentValues();
        args.put(KEY_BOOK_URL, bookurl);
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean updateStatus(long rowId, String status) {
        ContentValues args = new ContentValues();
        args.put(KEY_STATUS, status);
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Reads sqlite_sequence, whose rows are (name, seq) for AUTOINCREMENT tables. Column 1 of the
     * first row is the highest _id ever handed out for notes, the only such table this schema
     * creates, and deleting rows does not lower it. Returns 0 while no insert has happened and the
     * sequence table is still empty.
     */
    public int getLastId() {
        Cursor c = mDb.rawQuery("SELECT * from SQLITE_SEQUENCE", null);
        if (c==null) {
            return 0;
        }

        // The finally block closes the cursor both on the early return and when there is no row.
        try {
            if (c.moveToFirst()) {
                return c.getInt(1);
            }
        } finally {
            c.close();
        }

        return 0;
    }

    /**
     * Copies the live database file byte for byte into the backup directory, creating the
     * directory first. Returns false without copying only when the directory is missing and mkdirs
     * fails. Read or write errors propagate as IOException.
     */
    public boolean backup() throws IOException {
        File saveFile = new File(MainActivity.base);
        // The input stream is opened before the directory check, so each branch below closes it.
        FileInputStream fis = new FileInputStream(mDb.getPath());

        boolean success;

        if(!saveFile.exists() && !saveFile.mkdirs()) {
            success = false;
            fis.close();
        } else {
            success = true;
        }

        if(success) {
            // The file name is appended directly to MainActivity.base, so base needs a trailing
            // separator for the copy to land inside that directory.
            String outFileName = MainActivity.base + DATABASE_NAME;
            OutputStream output = new FileOutputStream(outFileName);

            // Copies in 2048-byte chunks until read returns -1 at end of file. For example, a
            // 5000-byte file takes reads of 2048, 2048 and 904 bytes.
            byte[] buffer = new byte[2048];
            int length;
            while ((length = fis.read(buffer))>0) {
                output.write(buffer, 0, length);
            }

            output.flush();
            output.close();
            fis.close();
        }

        // From API 28 the helper turns write-ahead logging off in onConfigure. Here the -shm and
        // -wal side files next to the database are deleted, whether or not the copy ran.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            File shmFile = new File(mDb.getPath() + "-shm");
            File walFile = new File(mDb.getPath() + "-wal");

            shmFile.delete();
            walFile.delete();
        }
        return success;
    }

    /**
     * Replaces the live database file with the file at inpFileName. open() must have run first
     * because mDbHelper supplies the handle that is closed here. Afterwards mDb stays closed, so
     * open() must run again before any query or update.
     */
    public void restore(String inpFileName) throws IOException {
        FileInputStream input = new FileInputStream(inpFileName);
        // The handle is closed before its file is overwritten, and the path is taken from the
        // closed handle afterwards.
        mDb = mDbHelper.getReadableDatabase();
        mDb.close();
        String outFileName = mDb.getPath();
        OutputStream output = new FileOutputStream(outFileName);

        byte[] buffer = new byte[2048];
        int length;
        while ((length = input.read(buffer))>0) {
            output.write(buffer, 0, length);
        }

        output.flush();
        output.close();
        input.close();

        // As in backup(), the -shm and -wal side files are deleted, so only the copied main file
        // remains beside the database path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            File shmFile = new File(mDb.getPath() + "-shm");
            File walFile = new File(mDb.getPath() + "-wal");

            shmFile.delete();
            walFile.delete();
        }
    }

    /**
     * Substring search across title, author and actors. SQLite LIKE ignores case for ASCII
     * letters, and % or _ in query act as wildcards. An empty query matches every row.
     */
    public Cursor fetchRecordsByQuery(String query) {
        // All three LIKE tests use the same pattern. For example, query "ann" becomes "%ann%" and
        // matches "Banner" in any of the three columns. Only seven columns are selected, and they
        // cover every column SearchInfoBinder reads.
        String pattern = "%" + query + "%";
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                KEY_ROWID,
                KEY_CATEGORY,
                KEY_TITLE,
                KEY_AUTHOR,
                KEY_GENRE,
                KEY_COVER_URL,
                KEY_ACTORS},
                KEY_TITLE + " LIKE ?" + " or " + KEY_AUTHOR + " LIKE ?" + " or " + KEY_ACTORS + " LIKE ?", new String[]{pattern, pattern, pattern}, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns only _id and coverurl for one row. The cursor is on that row, or empty when the id
     * is unknown.
     */
    public Cursor fetchCoverByRowId(long rowId) {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                KEY_ROWID,
                KEY_COVER_URL},
                KEY_ROWID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Matches any category that contains the given one as a substring.
     */
    public Cursor fetchRecordsByCategory(String category) {
        // Only _id and category come back. For example, category "1" also matches stored
        // categories "10" and "21".
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                KEY_ROWID, KEY_CATEGORY},
                KEY_CATEGORY + " LIKE ?", new String[]{"%" + category + "%"}, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Matches sourcetype by substring, ignoring ASCII case, so "DB" matches a stored "db". Every
     * column is returned, and the cursor is moved to the first match.
     */
    public Cursor fetchRecordsBySourcetype(String sourcetype) {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                KEY_ROWID,
                KEY_CATEGORY,
                KEY_DATE,
                KEY_GENRE,
                KEY_TITLE,
                KEY_AUTHOR,
                KEY_YEAR,
                KEY_EXTERNAL_RATING,
                KEY_COVER_URL,
                KEY_ANNOTATION,
                KEY_ACTORS,
                KEY_TYPE,
                KEY_IMDBID,
                KEY_HUBID,
                KEY_STATUS,
                KEY_SOURCE_TYPE,
                KEY_SOURCE_URL,
                KEY_BOOK_URL,
                KEY_COMMENTS,
                KEY_USER_RATE,
                KEY_SERIES_ID,
                KEY_SERIES_NAME,
                KEY_SERIES_NUMBER,
                KEY_TODO,
                KEY_WATCHED_SEASON,
                KEY_WATCHED_SERIES,
                KEY_TRAILER},
                KEY_SOURCE_TYPE + " LIKE ?", new String[]{"%" + sourcetype + "%"}, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchRecordsByTodoAndCategory(int todo, String category) {
        Cursor mCursor;
        if (category.equals("1")) {
            mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                            KEY_ROWID,
                            KEY_CATEGORY,
                            KEY_DATE,
                            KEY_GENRE,
                            KEY_TITLE,
                            KEY_AUTHOR,
                            KEY_YEAR,
                            KEY_EXTERNAL_RATING,
                            KEY_COVER_URL,
                            KEY_ANNOTATION,
                            KEY_ACTORS,
                            KEY_TYPE,
                            KEY_IMDBID,
                            KEY_HUBID,
                            KEY_STATUS,
                            KEY_SOURCE_TYPE,
                            KEY_SOURCE_URL,
                            KEY_BOOK_URL,
                            KEY_COMMENTS,
                            KEY_USER_RATE,
                            KEY_SERIES_ID,
                            KEY_SERIES_NAME,
                            KEY_SERIES_NUMBER,
                            KEY_TODO,
                            KEY_WATCHED_SEASON,
                            KEY_WATCHED_SERIES,
                            KEY_TRAILER},
                    KEY_TODO + " LIKE'%" + String.valueOf(todo) + "%' and " + KEY_CATEGORY + " LIKE'%" + category + "%'", null, null, null, null, null);
        } else {
            mCursor = mDb.query(true, DATABASE_TABLE, new String[] {
                            KEY_ROWID,
                            KEY_CATEGORY,
                            KEY_DATE,
                            KEY_GENRE,
                            KEY_TITLE,
                            KEY_AUTHOR,
                            KEY_YEAR,
                            KEY_EXTERNAL_RATING,
                            KEY_COVER_URL,
                            KEY_ANNOTATION,
                            KEY_ACTORS,
                            KEY_TYPE,
                            KEY_IMDBID,
                            KEY_HUBID,
                            KEY_STATUS,
                            KEY_SOURCE_TYPE,
                            KEY_SOURCE_URL,
                            KEY_BOOK_URL,
                            KEY_COMMENTS,
                            KEY_USER_RATE,
                            KEY_SERIES_ID,
                            KEY_SERIES_NAME,
                            KEY_SERIES_NUMBER,
                            KEY_TODO,
                            KEY_WATCHED_SEASON,
                            KEY_WATCHED_SERIES,
                            KEY_TRAILER},
                    KEY_TODO + " LIKE'%" + String.valueOf(todo) + "%' and " + KEY_CATEGORY + " NOT LIKE'%" + "1" + "%'", null, null, null, null, null);
        }
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Opens the file named DATABASE_NAME at DATABASE_VERSION. SQLiteOpenHelper calls onCreate for
     * a new file and onUpgrade when the stored version is lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A stored version of 0 gets the full current schema. Any other value is migrated
            // through onUpgrade from that version instead.
            currentVersion = db.getVersion();
            if (currentVersion == 0) {
                db.execSQL(DATABASE_CREATE);
            } else {
                onUpgrade(db, currentVersion, DATABASE_VERSION);
            }
        }

        /**
         * onConfigure runs each time a connection opens, before onCreate or onUpgrade, so on API
         * 28 and later this database never uses write-ahead logging.
         */
        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                db.disableWriteAheadLogging();
            }
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {

            // Cases fall through so every later migration step runs as well.
            switch (oldVersion) {
                case 2:
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_SERIES_ID + " text NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_SERIES_NAME + " text NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_SERIES_NUMBER + " text NOT NULL DEFAULT ''");
                    db.setVersion(newVersion);

                case 3:
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_TODO + " int NOT NULL DEFAULT ''");
                    db.setVersion(newVersion);

                case 4:
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_WATCHED_SEASON + " int NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_WATCHED_SERIES + " int NOT NULL DEFAULT ''");
                    db.setVersion(newVersion);

                case 5:
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_TRAILER + " text NOT NULL DEFAULT ''");
                    db.setVersion(newVersion);
            }
        }
    }

}
