/*
 * Maps PersonalBean and DevicesBean objects to rows of the personal and devices tables and back,
 * on the writable database taken from DaoManager, so DaoManager.init must have run first. Inserts
 * and updates report success as a boolean. Queries build fresh beans from the cursor columns.
 */
package com.fenlerix.blecontrol.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlerix.blecontrol.bean.DevicesBean;
import com.fenlerix.blecontrol.bean.PersonalBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes accounts and chosen lights. An insert whose account name or device address is
 * already stored is refused (false).
 */
public class RecordsUtils {
    private final SQLiteDatabase db;

    public RecordsUtils(Context context) {
        db = DaoManager.getInstance().getDatabase();
    }

    public boolean insertRecords(PersonalBean bean) {
        // insertWithOnConflict returns -1 when no row is inserted; with CONFLICT_IGNORE a name
        // that is already stored leaves the stored row unchanged.
        return db.insertWithOnConflict("personal", null, values(bean), SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public boolean insertRecords(DevicesBean bean) {
        return db.insertWithOnConflict("devices", null, values(bean), SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public boolean updateRecords(PersonalBean bean) {
        // Matches on name, so a bean whose name has no stored row updates nothing and returns
        // false; the name column is rewritten with its own value.
        return db.update("personal", values(bean), "name = ?", new String[]{bean.getName()}) > 0;
    }

    public boolean updateRecords(DevicesBean bean) {
        return db.update("devices", values(bean), "address = ?", new String[]{bean.getAddress()}) > 0;
    }

    public PersonalBean queryPersonal(String name) {
        try (Cursor cursor = db.query("personal", null, "name = ?", new String[]{name}, null, null, null)) {
            // Returns null when no account has this name; name is the primary key, so at most one
            // row can match.
            if (!cursor.moveToFirst()) {
                return null;
            }
            PersonalBean bean = new PersonalBean();
            bean.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            bean.setPws(cursor.getString(cursor.getColumnIndexOrThrow("pws")));
            bean.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
            return bean;
        }
    }

    public List<DevicesBean> queryDevices() {
        List<DevicesBean> list = new ArrayList<>();
        // Sorted by rowid so the order is the same between calls; an empty table gives an empty
        // list, never null.
        try (Cursor cursor = db.query("devices", null, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                DevicesBean bean = new DevicesBean();
                bean.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                bean.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                bean.setLight(cursor.getString(cursor.getColumnIndexOrThrow("light")));
                // values(DevicesBean) stores is_conn as 1 or 0; any other stored number reads back
                // as false.
                bean.setIsConn(cursor.getInt(cursor.getColumnIndexOrThrow("is_conn")) == 1);
                list.add(bean);
            }
        }
        return list;
    }

    private ContentValues values(PersonalBean bean) {
        ContentValues values = new ContentValues();
        values.put("name", bean.getName());
        values.put("pws", bean.getPws());
        values.put("url", bean.getUrl());
        return values;
    }

    private ContentValues values(DevicesBean bean) {
        ContentValues values = new ContentValues();
        values.put("address", bean.getAddress());
        values.put("name", bean.getName());
        values.put("light", bean.getLight());
        values.put("is_conn", bean.getIsConn() ? 1 : 0);
        return values;
    }
}
