/*
 * Loads a native library either with System.loadLibrary or, after enableSoLoad(true), through a
 * SoLoader loadLibrary method looked up by reflection. The class instance and method are cached in
 * static fields after the first successful lookup. Lookup and call failures are only printed, so
 * the caller gets no exception and the library stays unloaded.
 */
package com.ixleto.MediaPlayer;

import java.lang.reflect.Method;

public class IoTSoLoader {
    private static boolean enableSoload = false;
    private static Object soLoader = null;
    private static Method soLoaderMethod = null;

    public static void enableSoLoad(boolean enable) {
        enableSoload = enable;
    }

    public static void loadLibrary(String libName) {
        if (enableSoload) {
            try {
                // Resolve SoLoader reflectively so it stays an optional dependency
                if (soLoader == null || soLoaderMethod == null) {
                    Class<?> soLoaderClass = Class.forName("com.facebook.soloader.SoLoader");
                    soLoaderMethod = soLoaderClass.getMethod("loadLibrary", String.class);
                    soLoader =  soLoaderClass.newInstance();
                }
                soLoaderMethod.invoke(soLoader, libName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The default path, since enableSoload starts false; failures here do propagate as
            // UnsatisfiedLinkError.
            System.loadLibrary(libName);
        }
    }
};
