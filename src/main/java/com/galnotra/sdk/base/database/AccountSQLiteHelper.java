package com.galnotra.sdk.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.ThirdPartyInfo;

/**
 * The SDK's account database: the third-party accounts (open id, access token) behind each app
 * account's login types.
 */
public class AccountSQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "lilith_sdk_account.db";
    public static final String TABLE_THIRD_PARTY = "third_party_info";
    private static AccountSQLiteHelper sInstance;

    private final Context mContext;

    /** One helper per application; a null context means the SDK's. */
    public static synchronized AccountSQLiteHelper getInstance(Context context) {
        Context app = (context != null ? context : SDKRuntime.getInstance().getApplicationContext()).getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new AccountSQLiteHelper(app);
        }
        return sInstance;
    }

    private AccountSQLiteHelper(Context context) {
        super(context, DB_NAME, null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_THIRD_PARTY + " (app_uid INTEGER NOT NULL, login_type INTEGER NOT NULL,"
                + " auth_type INTEGER NOT NULL, open_id TEXT, access_token TEXT,"
                + " PRIMARY KEY (app_uid, login_type, auth_type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the info; replace: whether it takes the place of a stored row of the same account and type. */
    public void insertThirdPartyInfo(ThirdPartyInfo info, boolean replace) {
        ContentValues values = new ContentValues();
        values.put("app_uid", info.getAppUid());
        values.put("login_type", info.getLoginType() == null ? -1 : info.getLoginType().getLoginType());
        values.put("auth_type", info.getLoginType() == null ? -1 : info.getLoginType().getAuthType());
        values.put("open_id", info.getOpenId());
        values.put("access_token", info.getAccessToken());
        getWritableDatabase().insertWithOnConflict(TABLE_THIRD_PARTY, null, values,
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }
}
