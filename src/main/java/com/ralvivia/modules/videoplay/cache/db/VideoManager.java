/*
 * SQLite helper for video.db at schema version 1. Its video table holds one row per video id. Rows
 * are read into a VideoInfo or written with replace. Each method opens the database and closes the
 * helper before it returns, so no connection stays open between calls.
 */
package com.ralvivia.modules.videoplay.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.wlf.filedownloader.VideoInfo;

/* 缓存视频表：每个视频一行，按id增加或替换；每次用完即关闭 */
public class VideoManager extends SQLiteOpenHelper {

    public VideoManager(Context context) {
        super(context, "video.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, which lets replace act as insert-or-update.
        db.execSQL("CREATE TABLE video (id TEXT PRIMARY KEY, name TEXT, posterUrl TEXT, createDatetime TEXT, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /* 没有这条记录时返回null */
    public VideoInfo getVideoInfo(String id) {
        // The query uses a bound parameter. Columns are read by index in this select order: 0
        // name, 1 posterUrl, 2 createDatetime, 3 state.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name, posterUrl, createDatetime, state FROM video WHERE id = ?", new String[]{id});
        VideoInfo videoInfo = null;
        // The primary key allows at most one match, so only the first row is read.
        if (cursor.moveToFirst()) {
            videoInfo = new VideoInfo();
            videoInfo.setId(id);
            videoInfo.setName(cursor.getString(0));
            videoInfo.setPosterUrl(cursor.getString(1));
            videoInfo.setCreateDatetime(cursor.getString(2));
            videoInfo.setState(cursor.getInt(3));
        }
        cursor.close();
        // Closing here means the caller's next call reopens the database.
        close();
        return videoInfo;
    }

    public void addOrUpdateVideo(VideoInfo videoInfo) {
        ContentValues values = new ContentValues();
        values.put("id", videoInfo.getId());
        values.put("name", videoInfo.getName());
        values.put("posterUrl", videoInfo.getPosterUrl());
        values.put("createDatetime", videoInfo.getCreateDatetime());
        values.put("state", videoInfo.getState());
        // replace deletes any row with the same id and inserts the new values, so every column is
        // overwritten, including with null.
        getWritableDatabase().replace("video", null, values);
        close();
    }
}
