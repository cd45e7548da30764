/*
 * Keeps StorageObject items in a one-table SQLite database, each row holding the object's Gson
 * JSON and its runtime class name so it can be rebuilt later. The public fetch, save and remove
 * methods only queue work on a single-thread executor, so database access runs on one background
 * thread in submission order and callers return at once. A storage id of -1 marks an object not
 * yet in the table; inserting sets it to the new row id and fetching stamps it from the row.
 * Saving can also delete, in the same transaction, the rows whose ids the object reports as
 * contained.
 */
package com.obsalio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
class SQLitePersistenceAdapter implements PersistenceAdapter {

    /**
     * Opened once in the constructor and shared by every queued task; the helper may hand back a
     * read-only database if opening for writing fails.
     */
    private final SQLiteDatabase database;
    /**
     * One worker thread, so a save queued before a fetch is written before that fetch reads.
     */
    private final ExecutorService executorService;
    private final Gson gson;

    @Inject
    SQLitePersistenceAdapter(Context context, @Named("gsonForStorage") Gson gson) {
        // The database is opened on the constructing thread, not on the executor.
        SQLiteHelper dbHelper = new SQLiteHelper(context);
        database = dbHelper.getWritableDatabase();
        executorService = Executors.newSingleThreadExecutor();
        this.gson = gson;
    }

    /**
     * The listener runs on the executor thread, and receives null if the query itself fails.
     */
    public void fetchObjects(final OnFetchCompletedListener listener) {
        Runnable fetchTask = new Runnable() {
            @Override
            public void run() {
                listener.onFetchCompleted(fetchObjectsInDatabase());
            }
        };
        executorService.execute(fetchTask);
    }

    public void saveObject(final StorageObject object) {
        Runnable saveObjectTask = new Runnable() {
            @Override
            public void run() {
                insertObjectToDatabase(object);
            }
        };
        executorService.execute(saveObjectTask);
    }

    public void removeObject(final StorageObject object) {
        Runnable removeObjectTask = new Runnable() {
            @Override
            public void run() {
                removeObjectFromDatabase(object);
            }
        };
        executorService.execute(removeObjectTask);
    }

    /**
     * Columns are read by position: 0 id, 1 JSON data, 2 class name, matching the create statement
     * because the query passes no projection.
     */
    private List<StorageObject> fetchObjectsInDatabase() {
        List<StorageObject> objectList;
        try {
            objectList = new ArrayList<>();
            Cursor cursor = database.query(SQLiteHelper.TABLE_REQUESTS, null, null, null, null, null, null);

            String className;
            StorageObject object;

            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                className = cursor.getString(2);
                try {
                    // Class.forName loads the stored class name so Gson rebuilds the concrete
                    // subtype rather than the StorageObject base type.
                    object = (StorageObject) gson.fromJson(cursor.getString(1), Class.forName(className));
                    object.setStorageId(cursor.getInt(0));
                    objectList.add(object);
                } catch (Exception e) {
                    // rows that cannot be restored are skipped
                } catch (Error e) {
                    // A row that raises an Error while being rebuilt is deleted on this thread, so
                    // it is not retried on the next fetch; a plain exception leaves the row in
                    // place.
                    removeObjectFromDatabase(cursor.getInt(0));
                    Obsalio.logger().d("Fetch \"" + cursor.getString(2) + "\" object failed with data \n" + cursor.getString(1));
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Obsalio.logger().d("Fetch query failed.");
            // Null here, not an empty list, tells the listener the query failed.
            return null;
        } catch (Error e) {
            Obsalio.logger().d("GSON.fromJson() error occured!! Reason :: Android OS.");
            return null;
        }
        return objectList;
    }

    /**
     * Returns false without writing when the object already carries a storage id, so saving the
     * same object twice inserts only one row.
     */
    private boolean insertObjectToDatabase(StorageObject object) {
        if (object.getStorageId() != -1) {
            return false;
        }
        try {
            String value = gson.toJson(object);
            // A non-exclusive transaction lets the insert and the deletion of contained rows
            // commit or roll back together.
            database.beginTransactionNonExclusive();

            ContentValues values = new ContentValues(2);
            values.put(SQLiteHelper.COLUMN_DATA, value);
            values.put(SQLiteHelper.COLUMN_CLASS_NAME, object.getClass().getName());
            // insert returns -1 on failure; the transaction is then ended without being marked
            // successful, so nothing is written.
            long id = database.insert(SQLiteHelper.TABLE_REQUESTS, null, values);

            if (id == -1) {
                database.endTransaction();
                return false;
            }

            // The id is set before the contained rows are removed and reset to -1 if that removal
            // falls short.
            object.setStorageId(id);
            List<Long> containedIds = object.getContainedIds();
            // The new row and the deletion of the ids it absorbs commit together; if any of those
            // rows is missing the transaction is rolled back and the object stays unsaved.
            if (containedIds != null && containedIds.size() > 0) {
                if (removeObjectsFromDatabaseViaIdList(containedIds)) {
                    database.setTransactionSuccessful();
                } else {
                    database.endTransaction();
                    object.setStorageId(-1);
                    return false;
                }
            } else {
                database.setTransactionSuccessful();
            }
            database.endTransaction();
        } catch (Exception | Error e) {
            Obsalio.logger().d("Insert object failed.");
            return true;
        }
        return true;
    }

    /**
     * Deletes by the object's storage id; an object still at -1 matches no row and yields false.
     */
    private boolean removeObjectFromDatabase(StorageObject object) {
        try {
            String whereClause = SQLiteHelper.COLUMN_ID + "=" + object.getStorageId();
            int affectedRowsCount = database.delete(SQLiteHelper.TABLE_REQUESTS, whereClause, null);
            return affectedRowsCount > 0;
        } catch (Exception e) {
            Obsalio.logger().d("Delete object failed.");
            return false;
        }
    }

    /**
     * Success means every listed id was deleted: for ids 3 and 5 with only 3 present, one row
     * goes, 1 is not 2, and the result is false; a duplicated id such as 3, 3 fails the same way.
     */
    private boolean removeObjectsFromDatabaseViaIdList(List<Long> idList) {
        try {
            String whereClause = SQLiteHelper.COLUMN_ID + " IN " + prepareIdSet(idList);
            int affectedRowsCount = database.delete(SQLiteHelper.TABLE_REQUESTS, whereClause, null);
            return affectedRowsCount == idList.size();
        } catch (Exception e) {
            Obsalio.logger().d("Delete object list failed.");
            return false;
        }
    }

    /**
     * Id-based variant used while fetching, where only the row id is at hand.
     */
    private boolean removeObjectFromDatabase(Integer id) {
        try {
            String whereClause = SQLiteHelper.COLUMN_ID + "=" + id;
            int affectedRowsCount = database.delete(SQLiteHelper.TABLE_REQUESTS, whereClause, null);
            return affectedRowsCount > 0;
        } catch (Exception e) {
            Obsalio.logger().d("Delete object failed.");
            return false;
        }
    }

    /**
     * Renders ids as an SQL list: 3, 5, 9 become (3,5,9), and null or empty gives ().
     */
    String prepareIdSet(List<Long> idList) {
        if (idList == null || idList.size() == 0) {
            return "()";
        }
        StringBuilder builder = new StringBuilder();
        builder.append('(');

        for (Long id : idList) {
            builder.append(id).append(',');
        }
        // Drops the trailing comma left by the loop.
        builder.setLength(builder.length() - 1);
        builder.append(')');
        return builder.toString();
    }

    /**
     * Owns the schema: one requests table with an autoincrement integer id plus non-null data and
     * class name text columns.
     */
    private static class SQLiteHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "obsalio.db";
        private static final int DATABASE_VERSION = 1;

        public static final String TABLE_REQUESTS = "requests";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_DATA = "data";
        public static final String COLUMN_CLASS_NAME = "class_name";

        private static final String DATABASE_CREATE = "create table "
                + TABLE_REQUESTS + " (" + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_DATA + " text not null, " + COLUMN_CLASS_NAME + " text not null);";

        public SQLiteHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Falls back to getReadableDatabase, after logging, when opening for writing throws; if
         * that call also throws, the exception reaches the adapter constructor.
         */
        @Override
        public SQLiteDatabase getWritableDatabase() {
            SQLiteDatabase database;
            try {
                database = super.getWritableDatabase();
            } catch (Exception e) {
                Obsalio.logger().d("Open database failed.");
                database = super.getReadableDatabase();
            }
            return database;
        }

    }
}
