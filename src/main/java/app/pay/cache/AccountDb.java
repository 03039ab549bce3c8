/*
 * Reads the account and password pairs saved in the local SQLite file into a map. The constructor
 * puts the context into static fields shared by all instances and opens the database right away.
 * queryAccounts opens it lazily if the static handle is still null, so a context must already be
 * stored before the first query.
 */
package app.pay.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AccountDb {
    /**
     * Static handles: each new instance overwrites the same helper, context and database for every
     * caller.
     */
    public static PayDbHelper dbHelper;
    public static Context appContext;
    public static SQLiteDatabase database;

    public AccountDb(Context context) {
        appContext = context;
        openDatabase();
    }

    //打开SqLite数据库
    public static void openDatabase() {
        dbHelper = new PayDbHelper(appContext);
        database = dbHelper.getWritableDatabase();
    }

    //查询本地保存的账号和密码,出错时返回null
    public static Map<String, String> queryAccounts() {
        // The lazy open builds the helper from appContext, so it needs a context from an earlier
        // constructor call.
        if (database == null) {
            openDatabase();
        }
        // Keys are account names, so duplicate rows collapse: two rows for "a" leave only the
        // password read last.
        Map<String, String> accounts = new HashMap<String, String>();

        Cursor cursor = null;
        try {
            cursor = database.query("account_table", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String account = cursor.getString(cursor.getColumnIndex("account"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                accounts.put(account, password);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("SqLiteDBUtils", "查询数据库出现问题" + e.toString());
            if (cursor != null) {
                cursor.close();
            }
            // On any failure the cursor is closed and null is returned rather than an empty map,
            // so callers must check for null.
            return null;
        }

        return accounts;
    }
}
