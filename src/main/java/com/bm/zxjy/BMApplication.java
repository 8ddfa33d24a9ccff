/*
 * Keeps a static handle to the Application, sets up the global ImageLoader at startup, and caches
 * two objects that are persisted as JSON: the login code and the signed-in user. Each getter loads
 * its object from FileUtils.File_SharedPreferences on first use and keeps it in a field. Each
 * setter writes the JSON and replaces the field, so reads after a set skip the store. onCreate
 * must have run first, because every store access goes through mInstance.
 */
package com.bm.zxjy;

import android.app.Application;
import android.text.TextUtils;

import com.bm.zxjy.bean.LoginCodeBean;
import com.bm.zxjy.bean.UserBean;
import com.bm.zxjy.ui.activity.LoginActivity;
import com.bm.zxjy.utils.FileUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BMApplication extends Application {

    /**
     * Starts null; nothing in this class assigns or reads it.
     */
    public LoginActivity loginActivity = null;

    private UserBean userBean;
    private LoginCodeBean codeBean;
    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    private static BMApplication mInstance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Runs once at startup so ImageLoader.getInstance() is initialized before any adapter
        // calls displayImage, which the library rejects on an uninitialized instance.
        initImageLoader();
    }

    public static BMApplication getInstance() {
        return mInstance;
    }

    public LoginCodeBean getCode() {
        // Only a null cache triggers a read; once the field is loaded or set, it is returned
        // without touching the store.
        if (codeBean == null) {
            String json = (String) FileUtils.File_SharedPreferences.get(mInstance.getApplicationContext(),
                    "LOGIN_CODE", "");
            // The empty-string default stands for a missing key, so with nothing stored codeBean
            // stays null, null is returned, and the next call reads the store again.
            if (!(TextUtils.isEmpty(json))) {
                Gson gson = new Gson();
                codeBean = gson.fromJson(json, LoginCodeBean.class);
            }
        }
        return codeBean;
    }

    /**
     * Writes to the store before caching, so the stored JSON and the field agree; a null info is
     * serialized as the text null, which reads back as null.
     */
    public void setCode(LoginCodeBean info) {
        Gson gson = new Gson();
        String infoJson = gson.toJson(info);
        FileUtils.File_SharedPreferences.put(mInstance.getApplicationContext(), "LOGIN_CODE", infoJson);
        codeBean = info;
    }


    // Not named getUser: ContextWrapper has a getUser() that returns a UserHandle.
    public UserBean getUserBean() {
        // Same lazy load as getCode, under the USER key.
        if (userBean == null) {
            String json = (String) FileUtils.File_SharedPreferences.get(mInstance.getApplicationContext(),
                    "USER", "");
            if (!(TextUtils.isEmpty(json))) {
                Gson gson = new Gson();
                userBean = gson.fromJson(json, UserBean.class);
            }
        }
        return userBean;
    }

    public void setUser(UserBean info) {
        Gson gson = new Gson();
        String infoJson = gson.toJson(info);
        FileUtils.File_SharedPreferences.put(mInstance.getApplicationContext(), "USER", infoJson);
        userBean = info;
    }

    /**
     * Clears only the USER entry and its cache; the LOGIN_CODE entry is kept, so getCode still
     * returns it after logout.
     */
    public void logout() {
        FileUtils.File_SharedPreferences.remove(mInstance.getApplicationContext(), "USER");
        userBean = null;
    }

    private void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                getApplicationContext());
        // Image loading threads run at priority 3, below the normal priority of 5.
        config.threadPriority(3);
        // The memory cache keeps one decoded size per image URI and drops the older size when a
        // new one is loaded.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        // LIFO starts the most recently queued loads first, so rows just scrolled into view load
        // before ones already scrolled past.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

}
