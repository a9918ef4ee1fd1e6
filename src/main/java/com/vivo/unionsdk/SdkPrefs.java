/*
 * Stores SDK settings in one private preferences file through a shared instance, with optional
 * batching. Between edit and its matching commit, every setter writes into one shared Editor,
 * which only the outermost commit writes. Outside a batch, each setter uses its own editor and
 * apply. Reads always go straight to the stored preferences, so values put inside an open batch
 * are not visible until it commits.
 */
package com.vivo.unionsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.unionsdk.m.version.VersionInfo;

import java.util.HashSet;
import java.util.Set;

public class SdkPrefs {

    private static SdkPrefs instance;

    private final SharedPreferences prefs;
    /**
     * batch is non-null exactly while batchDepth is above zero.
     */
    private SharedPreferences.Editor batch;
    private int batchDepth;

    private SdkPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("vivo_union_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized SdkPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SdkPrefs(context);
        }
        return instance;
    }

    // starts a batch of puts; batches nest and are written by the outermost commit
    public synchronized void edit() {
        // Depth counts nested calls: edit, edit, commit, commit writes once, at the last commit.
        // Every edit needs a matching commit, or the batch is never written.
        if (batchDepth++ == 0) {
            batch = prefs.edit();
        }
    }

    public synchronized void commit() {
        // A commit with depth already at zero does nothing instead of going negative; the final
        // write blocks the calling thread.
        if (batchDepth > 0 && --batchDepth == 0) {
            batch.commit();
            batch = null;
        }
    }

    private SharedPreferences.Editor editor() {
        // Outside a batch each call gets a fresh editor.
        return batch != null ? batch : prefs.edit();
    }

    private void done(SharedPreferences.Editor editor) {
        // Inside a batch the write waits for commit; outside it is applied at once, with the disk
        // write done asynchronously.
        if (editor != batch) {
            editor.apply();
        }
    }

    public synchronized void putString(String key, String value) {
        done(editor().putString(key, value));
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public long getLastUpdateTime() {
        return prefs.getLong("lastUpdateTime", 0);
    }

    public synchronized void setLastUpdateTime(long time) {
        done(editor().putLong("lastUpdateTime", time));
    }

    // key is also the name of the config string the flag is made from: the flag is kept under its own name
    public synchronized void saveModelFlag(String key, boolean flag) {
        // The modelFlag_ prefix keeps these keys apart from the others, so key ad is stored as
        // modelFlag_ad.
        done(editor().putBoolean("modelFlag_" + key, flag));
    }

    public String getChannelInfo() {
        return prefs.getString("channelInfo", "");
    }

    public synchronized void saveChannelInfo(String channelInfo) {
        done(editor().putString("channelInfo", channelInfo));
    }

    public int getChannelStatus() {
        return prefs.getInt("channelStatus", 0);
    }

    public synchronized void setChannelStatus(int status) {
        done(editor().putInt("channelStatus", status));
    }

    public Set<String> getActiveNames() {
        // Returns a copy, since the set from getStringSet must not be changed; callers may change
        // the result freely.
        return new HashSet<>(prefs.getStringSet("activeNames", new HashSet<String>()));
    }

    public Set<String> getRemovedNames() {
        return new HashSet<>(prefs.getStringSet("removedNames", new HashSet<String>()));
    }

    public synchronized void putActiveNames(Set<String> names) {
        // Stores a copy, so later changes to names do not reach the stored set.
        done(editor().putStringSet("activeNames", new HashSet<>(names)));
    }

    public synchronized void putRemovedNames(Set<String> names) {
        done(editor().putStringSet("removedNames", new HashSet<>(names)));
    }

    public VersionInfo getVersionInfo(String name) {
        String json = prefs.getString("version_" + name, null);
        // Kept as JSON under version_ plus the name; a missing entry gives null.
        return json == null ? null : VersionInfo.fromJson(json);
    }

    public synchronized void putVersionInfo(VersionInfo versionInfo) {
        // Keyed by versionName, so a second info with the same name replaces the first.
        done(editor().putString("version_" + versionInfo.versionName, VersionInfo.toJson(versionInfo)));
    }

    public synchronized void removeVersionInfo(String name) {
        done(editor().remove("version_" + name));
    }
}
