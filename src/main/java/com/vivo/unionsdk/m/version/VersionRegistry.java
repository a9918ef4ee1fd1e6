/*
 * Keeps a process-wide registry of installed plugin versions: a map keyed by versionName, the
 * active and removed name sets, and the version with the highest versionCode. State is loaded from
 * SdkPrefs once, on the first getInstance, and each mutating method mirrors its changes back
 * between edit and commit. register caps installed versions at five by discarding the lowest
 * versionCode. uninstall caps the removed list at ten.
 */
package com.vivo.unionsdk.m.version;

import android.annotation.SuppressLint;
import android.content.Context;

import com.vivo.unionsdk.SdkPrefs;
import com.vivo.unionsdk.m.install.SdkInstaller;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 插件版本注册类
 */
public class VersionRegistry {

    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final VersionRegistry INSTANCE = new VersionRegistry();
    }

    public static VersionRegistry getInstance(Context context) {
        // init runs on every call but loads only once; the context passed to later calls is
        // ignored.
        SingletonHolder.INSTANCE.init(context);
        return SingletonHolder.INSTANCE;
    }

    private VersionRegistry() {}

    private Context context;
    private Map<String, VersionInfo> versions;
    private Set<String> activeNames;
    private Set<String> removedNames;
    private VersionInfo latest;
    private SdkPrefs store;

    private void init(Context context) {
        if (this.context == null) {
            // Only the application context is kept, so the singleton never holds an Activity.
            this.context = context.getApplicationContext();
            store = SdkPrefs.getInstance(this.context);
            activeNames = store.getActiveNames();
            removedNames = store.getRemovedNames();
            versions = new HashMap<>();
            for (String name : activeNames) {
                VersionInfo versionInfo = store.getVersionInfo(name);
                // A name whose record is missing or fails to parse is left out of the map but
                // stays in activeNames.
                if (versionInfo != null) {
                    versions.put(name, versionInfo);
                    if (versionInfo.compareTo(latest) > 0) {
                        latest = versionInfo;
                    }
                }
            }
        }
    }

    public void uninstall(String name) {
        store.edit();
        VersionInfo versionInfo = versions.get(name);
        if (versionInfo != null) {
            activeNames.remove(name);
            removedNames.add(name);
            versions.remove(name);
            // This is an identity check against the map's instance; when it matches, latest is
            // recomputed over the remaining active versions.
            if (versionInfo == latest) {
                latest = null;
                for (String versionName : activeNames) {
                    VersionInfo versionInfoEntry = versions.get(versionName);
                    if (versionInfoEntry != null && versionInfoEntry.compareTo(latest) > 0) {
                        latest = versionInfoEntry;
                    }
                }
            }

            // 最多保存尾部10个
            int MAX_REMOVED_COUNT = 10;
            if (removedNames.size() > MAX_REMOVED_COUNT) {
                String firstName = null;
                for (String versionName : removedNames) {
                    // Drops the lexicographically smallest name, by string order rather than
                    // versionCode, so at most ten names stay.
                    if (firstName == null || firstName.compareTo(versionName) >= 0) {
                        firstName = versionName;
                    }
                }
                removedNames.remove(firstName);
            }

            // Files are deleted before the store changes are committed.
            SdkInstaller.uninstall(context, versionInfo);

            store.removeVersionInfo(name);
            store.putRemovedNames(removedNames);
            store.putActiveNames(activeNames);
            store.commit();
        }
    }

    public void register(VersionInfo versionInfo) {
        store.edit();
        // Registering a name again takes it off the removed list.
        removedNames.remove(versionInfo.versionName);
        activeNames.add(versionInfo.versionName);
        versions.put(versionInfo.versionName, versionInfo);
        store.putVersionInfo(versionInfo);
        if (versionInfo.compareTo(latest) > 0) {
            latest = versionInfo;
        }

        // 最多保存历史5个版本
        int MAX_HISTORY_COUNT = 5;
        // With six entries the lowest versionCode is discarded, even when it is the version just
        // registered; discard runs its own edit and commit before this method commits.
        if (versions.size() > MAX_HISTORY_COUNT) {
            VersionInfo oldest = null;
            for (VersionInfo versionInfoItem : versions.values()) {
                if (oldest == null || oldest.compareTo(versionInfoItem) > 0) {
                    oldest = versionInfoItem;
                }
            }
            if (oldest != null) {
                discard(oldest.versionName);
            }
        }

        store.putRemovedNames(removedNames);
        store.putActiveNames(activeNames);
        store.commit();
    }

    public boolean isRemoved(String versionName) {
        return removedNames.contains(versionName);
    }

    public void discard(String name) {
        store.edit();
        VersionInfo versionInfo = versions.remove(name);
        activeNames.remove(name);
        // Unlike uninstall, discard does not record the name as removed, so isRemoved returns
        // false for it afterwards.
        removedNames.remove(name);
        if (versionInfo != null) {
            SdkInstaller.uninstall(context, versionInfo);
            if (versionInfo == latest) {
                latest = null;
                for (VersionInfo left : versions.values()) {
                    if (left.compareTo(latest) > 0) {
                        latest = left;
                    }
                }
            }
        }
        // Storage cleanup runs even when the name was not in the map.
        store.removeVersionInfo(name);

        store.putRemovedNames(removedNames);
        store.putActiveNames(activeNames);
        store.commit();
    }

    public VersionInfo getLatest() {
        return latest;
    }

}
