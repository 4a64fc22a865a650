package app.db;

import android.content.Context;

import dhq__.database.DatabaseHelper;

//Opens the app's database, creating its tables the first time
public class DatabaseSetup {

    public static void init(Context context) {
        DatabaseHelper.getInstance().getWritableDatabase();
    }
}
