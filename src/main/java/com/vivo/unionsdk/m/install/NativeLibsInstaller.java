/*
 * Copies a plugin APK's native libraries into a target directory for a single CPU ABI.
 * installNativeLibs creates the directory and builds a priority list of ABIs that both the device
 * and the host app's own APK support. It then opens the plugin APK once and tries each ABI in that
 * order, stopping at the first one whose libraries were found. IOExceptions reach the caller
 * unchecked through sneakyThrow.
 */
package com.vivo.unionsdk.m.install;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class NativeLibsInstaller {

    /**
     * Entries under this prefix are native libraries; both the host scan and the plugin copy match
     * on it.
     */
    private static final String SO_PREFIX = "lib/";

    /**
     * 拷贝插件的.so文件到指定目录下:
     * 按所拥有的CPU架构优先级顺序，首先查找第一个能支持的，在插件包中存在的CPU架构，对插件内的.so库拷贝到指定目录下，
     * 如果手机支持多个CPU架构，插件只支持部分CPU架构，那选择手机首选的架构，如果手机不支持，则尝试往次查找；
     */
    public static void installNativeLibs(Context context, String apkPath, String soDir) {

        File soDirFile = new File(soDir);
        // The result of mkdirs is ignored, so an existing directory is reused as is.
        soDirFile.mkdirs();

        try {
            ArrayList<String> abis = getAvailableAbis(context);
            // The ABI list comes from the host APK, not the plugin, so only ABIs the host also
            // ships are tried for the plugin.
            installFirstMatchingAbi(apkPath, soDirFile, abis);
        } catch (IOException e) {
            // 不声明受检异常，原样抛给调用方
            throw NativeLibsInstaller.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * 按已获取的abi列表，检查插件apk的lib目录下是否存在，按abi优先顺序获取so并安装。
     * 只要检查到可用的abi，就不再继续检查。
     */
    private static void installFirstMatchingAbi(String apkPath, File soDirFile, ArrayList<String> abis) throws IOException {
        try (ZipFile zipFile = new ZipFile(apkPath)) {
            // If no ABI yields a copy, the loop ends quietly and the directory keeps whatever it
            // already held.
            for (String abi : abis) {
                // 拷贝到该架构下的so即视为成功
                if (copyAbiLibs(zipFile, abi, soDirFile)) {
                    LOG.d("NativeLibsInstaller", "use abi=" + abi);
                    return;
                }
            }
        }
    }

    /**
     * 获取可用的abi，按识别优先级排序，从高到低排列。
     * @return 可用的abi，如果不存在，默认添加armeabi
     */
    private static ArrayList<String> getAvailableAbis(Context context) throws IOException {
        // 首先扫描宿主apk的lib目录下包含的so对应的abi
        ArrayList<String> appAbis = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir)) {
            // Collect the abis for which the lib folder contains native libraries.
            final Enumeration<? extends ZipEntry> e = zipFile.entries();
            while (e.hasMoreElements()) {
                final ZipEntry entry = e.nextElement();
                final String path = entry.getName();
                if (path.startsWith(SO_PREFIX) && path.endsWith(".so")) {
                    // Only entries exactly one level under lib/ count: lib/arm64-v8a/libfoo.so
                    // splits into lib, arm64-v8a and libfoo.so, giving ABI arm64-v8a, while deeper
                    // paths are ignored.
                    final String[] tokens = path.split("/");
                    if (tokens.length == 3 && !appAbis.contains(tokens[1])) {
                        appAbis.add(tokens[1]);
                    }
                }
            }
        }
        LOG.d("NativeLibsInstaller", "app abi=" + appAbis);


        // 获取手机识别的abi
        ArrayList<String> deviceAbis = new ArrayList<>();
        // Before Lollipop the device exposes at most two ABIs, through CPU_ABI and CPU_ABI2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            deviceAbis.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        } else {
            deviceAbis.add(Build.CPU_ABI);
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                deviceAbis.add(Build.CPU_ABI2);
            }
        }
        LOG.d("NativeLibsInstaller", "device abi=" + deviceAbis);

        ArrayList<String> availableAbis = new ArrayList<>();
        // Looping over the device ABIs keeps the device's preference order; e.g. device
        // [arm64-v8a, armeabi-v7a, armeabi] with host [armeabi-v7a, armeabi] gives [armeabi-v7a,
        // armeabi].
        for (String deviceAbi : deviceAbis) {
            if (appAbis.contains(deviceAbi)) {
                availableAbis.add(deviceAbi);
            }
        }
        if (availableAbis.isEmpty()) {
            // With no overlap, for example a host without native libraries, armeabi is the only
            // ABI tried.
            availableAbis.add("armeabi");
        }
        LOG.d("NativeLibsInstaller", "available abi=" + availableAbis);
        return availableAbis;
    }

    /**
     * 检查apk中指定的abi，如有对应的so, 拷贝到指定的so目录
     * @param zipFile apk
     * @param abi abi
     * @param soDirFile so目录
     * @return 是否成功
     */
    private static boolean copyAbiLibs(ZipFile zipFile, String abi, File soDirFile) throws IOException {
        LOG.d("NativeLibsInstaller", "Try to copy plugin's cup arch: " + abi);

        boolean copyOK = false;
        byte[] buffer = null;
        String abiPrefix = SO_PREFIX + abi + "/";
        // 遍历 zip 中的文件
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        boolean intoLibs = false;
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String fileName = entry.getName();
            // Entries whose name does not start with 'l' cannot be under lib/ and are skipped
            // cheaply.
            if (fileName.charAt(0)<'l') {
                // optimize
                continue;
            } else if (fileName.charAt(0) > 'l') {
                // optimize
                continue;
            } else {
                if (!intoLibs && !fileName.startsWith(SO_PREFIX)) {
                    // optimize
                    continue;
                } else {
                    // Once any lib/ entry has been seen, later entries starting with 'l' skip the
                    // prefix check; the .so and ABI-prefix checks below still filter them.
                    intoLibs = true;
                }
            }

            if (fileName.endsWith(".so")) {
                // 不满足当前架构的不copy
                if (!fileName.startsWith(abiPrefix)) {
                    continue;
                }

                // The null buffer acts as a first-match flag, so copyOK turns true only when at
                // least one .so under lib/<abi>/ is found; the buffer itself is never passed to
                // the copy.
                if (buffer == null) {
                    LOG.d("NativeLibsInstaller", "Found plugin's cup arch dir: " + abi);
                    copyOK = true;
                    buffer = new byte[8192];
                }

                // Subdirectories are flattened: lib/armeabi/libx.so becomes soDir/libx.so.
                String soName = fileName.substring(fileName.lastIndexOf('/') + 1);
                File soFile = new File(soDirFile, soName);
                LOG.d("NativeLibsInstaller", "copy so " + entry.getName() + " of " + abi);
                FileUtils.copyToFile(zipFile.getInputStream(entry), soFile, true);
            }
        }
        // A plugin with no lib/ entries at all counts as success, so the first ABI ends the search
        // without copying anything.
        if (!intoLibs) {
            LOG.d("NativeLibsInstaller", "Fast skip all!");
            copyOK = true;
        }
        return copyOK;
    }

    /**
     * Casting to T, which the caller fixes as RuntimeException, lets a checked exception be thrown
     * without being declared; the cast is erased at runtime, so nothing is converted.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
