/*
 * Stand-in for AlienDroid's entry point (com.alienlabz.AlienDroid), which is not available to this
 * build. Written from the app's calls only: init opens the database the active-record Model works
 * on. Its name and version come from the application's meta-data "aliendroid.database.name" and
 * "aliendroid.database.version" (defaults: "<package>.db" and 1). The database is the one the app
 * ships in assets/databases/<name>, copied on first use by SQLiteAssetHelper (as the FAQ's DBHelper
 * does with the same file, so whichever opens it first copies it). An upgrade is told to the
 * application's methods whose parameter is a DatabaseUpgrade marked @Observes.
 */
package com.alienlabz;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.alienlabz.activerecord.event.DatabaseUpgrade;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import roboguice.event.Observes;

public final class AlienDroid {

    public static final String DATABASE_NAME = "aliendroid.database.name";
    public static final String DATABASE_VERSION = "aliendroid.database.version";

    private static Application application;
    private static SQLiteOpenHelper helper;

    private AlienDroid() { }

    public static synchronized void init(Application application) {
        if (helper != null) {
            helper.close();
        }
        AlienDroid.application = application;
        String name = application.getPackageName() + ".db";
        int version = 1;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                name = metaData.getString(DATABASE_NAME, name);
                version = metaData.getInt(DATABASE_VERSION, version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always there; the defaults stand otherwise.
        }
        helper = new Helper(application, name, version);
    }

    /**
     * The open database; throws if init has not run.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("AlienDroid.init was not called");
        }
        return helper.getWritableDatabase();
    }

    /**
     * Calls each method of the application whose single parameter is marked @Observes and takes
     * this event.
     */
    static void fire(Object event) {
        for (Class<?> type = application.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length == 1 && parameters[0].isInstance(event) && observes(method.getParameterAnnotations()[0])) {
                    try {
                        method.setAccessible(true);
                        method.invoke(application, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                    }
                }
            }
        }
    }

    private static boolean observes(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof Observes) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shipped database comes with its tables; the Model makes any other when first used.
     */
    private static class Helper extends SQLiteAssetHelper {

        Helper(Application application, String name, int version) {
            super(application, name, null, version);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            fire(new DatabaseUpgrade(db, oldVersion, newVersion));
        }
    }
}
