/*
 * Singleton that gives access to two per-user xUtils SQLite databases. One is named userid plus
 * "beeniu.db". The other's name starts with BaseConst.CachePATH. getInstance opens both lazily
 * once a userid is stored. Each data method checks its database handle first and, while it is
 * null, does nothing or returns an empty list; a DbException is only printed. The class also
 * deletes a version's zip and unpacked folder on a background thread and sums folder sizes.
 * destroy drops both handles so that the next getInstance reopens them.
 */
package com.dalrator.manager;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.NotificationBean;
import com.dalrator.utils.SharePreferenceUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {

    /**
     * These static handles are shared by every caller. They stay null until getInstance runs with
     * a non-empty userid.
     */
    private static CacheManager cm = null;
    private static DbUtils db_cache = null;
    private static DbUtils db_sd = null;
    public static final int DB_IN_CACHE = 2;
    public static final int DB_IN_SD = 1;
    private static final String SHARE_NAME = "nmcShare";
    private static final String DBNAME = "beeniu.db";

    public static final String KEY_COLOR = "color";
    public static final String KEY_CARMODEL = "car_model";
    public static final String KEY_CARYEAR = "car_year";
    public static final String KEY_IVCHOOSE = "iv_choose";


    /**
     * The instance is always created, but the databases are opened only once a userid exists. For
     * example, a call made before login returns an instance whose saves and queries are no-ops,
     * and the first call after login opens both databases. Handles that are already open are not
     * reopened if the userid changes, until destroy clears them.
     */
    public static CacheManager getInstance() {
        if (cm == null) {
            cm = new CacheManager();
        }
        String userID = SharePreferenceUtil.getInstance().getValue(
                "userid", "");
        if (TextUtils.isEmpty(userID)) {
            return cm;
        }
        if (db_cache == null) {
            db_cache = DbUtils.create(BaseApp.getAppContext(), userID
                    + DBNAME);
        }
        if (db_sd == null) {
            // Creates the cache directory first so that the second database has an existing parent
            // path.
            File f = new File(BaseConst.CachePATH);
            if (!f.exists()) {
                f.mkdirs();
            }
            db_sd = DbUtils.create(BaseApp.getAppContext(), BaseConst.CachePATH
                    + userID + DBNAME);
        }
        return cm;
    }

    /**
     * saveBindingIdAll writes each entity and sets its generated id back on the object.
     */
    public void saveList(List<?> list) {
        try {
            if (db_cache == null) {
                return;
            }
            db_cache.saveBindingIdAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void savelistInSd(List<?> list) {
        try {
            if (db_sd == null) {
                return;
            }
            db_sd.saveBindingIdAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveEntity(Object obj) {
        try {
            if (db_cache == null) {
                return;
            }
            db_cache.saveBindingId(obj);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveEntityInSd(Object obj) {
        try {
            if (db_sd == null) {
                return;
            }
            db_sd.saveBindingId(obj);
        } catch (DbException e) {
            e.printStackTrace();
            // Besides the stack trace, this failure is logged under the tag "PushBeeNiuReceiver".
            Log.e("PushBeeNiuReceiver", e.getMessage());
        }
    }

    /**
     * key is passed to DbUtils' update call as its column-name argument, which limits which
     * columns are written.
     */
    public void updataList(List<?> list, String key) {
        try {
            if (db_cache == null) {
                return;
            }
            db_cache.updateAll(list, key);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updataListInSd(List<?> list, String key) {
        try {
            if (db_sd == null) {
                return;
            }
            db_sd.updateAll(list, key);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updataEntity(Object object, String key) {
        try {
            if (db_cache == null) {
                return;
            }
            db_cache.update(object, key);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches notifications whose action starts with actionType, using a LIKE prefix, and orders
     * them by id descending. For example, "bid" matches "bid_new". Any % or _ inside actionType
     * acts as a wildcard.
     */
    public List<NotificationBean> queryListByAction(String actionType) {
        List<NotificationBean> list_record = new ArrayList<NotificationBean>();
        try {
            if (db_sd == null) {
                return list_record;
            }
            list_record = db_sd.findAll(Selector.from(NotificationBean.class)
                    .where("action", "like", actionType + "%").orderBy("id", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list_record;
    }

    /**
     * Adds an isRead filter and applies no ordering, so rows come back in the database's default
     * order.
     */
    public List<NotificationBean> queryListByAction(String actionType, boolean isRead) {
        List<NotificationBean> list_record = new ArrayList<NotificationBean>();
        try {
            if (db_sd == null) {
                return list_record;
            }
            list_record = db_sd.findAll(Selector.from(NotificationBean.class)
                    .where("action", "like", actionType + "%").and("isRead", "=", isRead));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list_record;
    }

    public void deleteList(List<?> list) {

        try {
            if (db_cache == null) {
                return;
            }
            db_cache.deleteAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteListInSD(List<?> list) {

        try {
            if (db_sd == null) {
                return;
            }
            db_sd.deleteAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row of the table mapped to clazz.
     */
    public void deleteAll(Class<?> clazz) {
        try {
            if (db_cache == null) {
                return;
            }
            db_cache.deleteAll(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllInSD(Class<?> clazz) {
        try {
            if (db_sd == null) {
                return;
            }
            db_sd.deleteAll(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteEntity(Object obj) {
        try {
            if (db_cache == null) {
                return;
            }
            db_cache.delete(obj);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteEntityInSd(Object obj) {
        try {
            if (db_sd == null) {
                return;
            }
            db_sd.delete(obj);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null. The result is an empty list when the database is not open, the query
     * throws, or findAll yields null.
     */
    public <T> List<T> queryList(Class<T> clazz) {
        List<T> list = null;
        try {
            if (db_cache == null) {
                return new ArrayList<T>();
            }
            list = db_cache.findAll(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<T>();
        }
        return list;
    }

    public <T> List<T> queryInSdList(Class<T> clazz) {
        List<T> list = null;
        try {
            if (db_sd == null) {
                return new ArrayList<T>();
            }
            list = db_sd.findAll(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<T>();
        }
        return list;
    }

    /**
     * Builds the paths from SD_PATH plus the version string, for example "v2.zip" and the "v2"
     * folder. It deletes both off the calling thread and then sends message 1 to handler, which
     * receives it on the handler's thread.
     */
    public void clearAll(final Handler handler, final String version) {
        final File file_zip = new File(BaseConst.SD_PATH + version + ".zip");
        final File file_unzip = new File(BaseConst.SD_PATH + version);
        new Thread(){
            @Override
            public void run() {
                if (file_zip.exists()) {
                    file_zip.delete();
                }
                if (file_unzip.exists()) {
                    deleteFile(file_unzip);
                }
                handler.sendEmptyMessage(1);
            }
        }.start();

    }

    /**
     * Deletes children before the folder itself, because File.delete removes only empty
     * directories. An empty or unlistable directory is deleted directly.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
                file.delete();
            }
        }
    }

    /**
     * Deletes only direct entries. A subdirectory that still has content stays, because
     * File.delete fails on it.
     */
    private void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    /**
     * Adds up file lengths in bytes, recursing into subfolders. If file is not a listable
     * directory, listFiles returns null and the exception is caught, so the result is whatever had
     * been summed so far, 0 in that case.
     */
    public static long getFolderSize(File file) {

        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return size;
    }

    /**
     * Clears only the two database handles and keeps the singleton, so the next getInstance opens
     * databases for whatever userid is stored at that time.
     */
    public static void destroy() {
        db_cache = null;
        db_sd = null;
    }

}
