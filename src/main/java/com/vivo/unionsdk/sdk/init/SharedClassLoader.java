/*
 * A dex class loader that, once a fallback loader is set, loads open API classes through that
 * fallback so both loaders share the same types. Any other class is first loaded normally and, on
 * failure, retried with the fallback.
 */
package com.vivo.unionsdk.sdk.init;

import android.text.TextUtils;

import com.vivo.unionsdk.utils.LOG;

import dalvik.system.DexClassLoader;

public class SharedClassLoader extends DexClassLoader {

    private ClassLoader fallbackLoader;

    public SharedClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    public void setFallbackLoader(ClassLoader fallbackLoader) {
        this.fallbackLoader = fallbackLoader;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class loadedClass;
        // classes of the open API are always shared from the fallback loader
        if (fallbackLoader != null && !TextUtils.isEmpty(name) && name.startsWith("com.vivo.unionsdk.open")) {
            // Not wrapped in a try, so a failure in the fallback propagates directly.
            loadedClass = fallbackLoader.loadClass(name);
        }else {
            try {
                loadedClass = super.loadClass(name, resolve);
            } catch (Throwable t){
                if (fallbackLoader == null) {
                    throw new ClassNotFoundException(name, t);
                }
                LOG.d("SharedClassLoader", "loadClass, not found use origin class loader, class = " + name);
                loadedClass = fallbackLoader.loadClass(name);
            }

        }

        return loadedClass;
    }
}
