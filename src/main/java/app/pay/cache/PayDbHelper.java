/*
 * Defines the schema of the local database file order_db.db3 at version 1. It has an order table
 * of purchases waiting for verification and an account table of saved credentials. AccountDb and
 * PendingOrderPoller each build this helper to get a writable handle, and the tables are created
 * only when the file is first made.
 */
package app.pay.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PayDbHelper extends SQLiteOpenHelper {

    public PayDbHelper(Context context) {
        super(context, "order_db.db3", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes creation repeatable, and every order column except dataSignature is
        // not null, so an insert lacking one of them fails.
        String createOrderTable = "CREATE TABLE IF NOT EXISTS order_table(id integer primary key autoincrement," +
                "purchaseData varchar(400) not null," +
                "dataSignature varchar(400)," +
                "orderId varchar(50) not null," +
                "orderAmount varchar(50) not null," +
                "payType varchar(20) not null," +
                "uid varchar(40) not null);";
        String createAccountTable = "CREATE TABLE IF NOT EXISTS account_table(id integer primary key autoincrement," +
                "account varchar(20) not null," +
                "password varchar(20) not null);";

        //执行建表命令
        db.execSQL(createOrderTable);
        db.execSQL(createAccountTable);
    }

    /**
     * 打开数据库的时候
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // foreign_keys is a per-connection SQLite setting, so it is set again on every writable
        // open.
        if (!db.isReadOnly()) {
            // 打开外键约束
            db.execSQL("PRAGMA foreign_keys = 1;");
        }
    }

    //更新数据库的时候，可以执行增加表、字段等
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
