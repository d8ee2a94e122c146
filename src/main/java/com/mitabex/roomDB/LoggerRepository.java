package com.mitabex.roomDB;

import android.content.Context;

// Kept by ServiceGenerator; nothing reads from it
public class LoggerRepository {

    public LoggerRepository(Context context) {
    }
}
