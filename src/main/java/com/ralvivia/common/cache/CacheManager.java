/*
 * Writes an object with Java serialization to cacheDir/type/key, creating the type folder when
 * needed. A file with the same key is overwritten.
 */
package com.ralvivia.common.cache;

import com.ralvivia.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/* 对象缓存：按类型分目录，写到应用的缓存目录下 */
public class CacheManager {
    public static final String TYPE_USER_INFO = "user_info";

    /**
     * Needs BaseApplication.getContext to be set. Any failure is only printed, so the caller gets
     * no signal that the save failed.
     */
    public static void saveObject(String type, String key, Serializable object) {
        File dir = new File(BaseApplication.getContext().getCacheDir(), type);
        dir.mkdirs();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
            out.writeObject(object);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
