/*
 * Database connection for the welcome page; every behaviour comes from DatabaseManager.
 */
package com.obletec.bplusc.database;

import android.content.Context;

/**
 * 描述：欢迎页（paperwelcome表）的数据库连接
 */
public class WelcomeDbHelper extends DatabaseManager {
    public WelcomeDbHelper(Context context) {
        super(context);
    }
}
