/*
 * Static helpers that copy an asset tree into a storage directory, test lists for emptiness
 * without failing on null, set the z-order of SurfaceView children, and sort device lists. Both
 * sorts put online devices first and then order device names token by token, so numbers compare by
 * value. The two comparators share that logic; the V2 one first picks a DeviceInfo out of each
 * CommonDeviceInfo.
 */
package com.talmerex.libext.utils;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.talmerex.libext.bean.CommonDeviceInfo;
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.io.InputStream;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    private final static String TAG = "CommonUtils";

    /**
     * Recurses over the asset tree. A path whose listing is empty is copied as a file into
     * sdCardPath; any other path becomes a subdirectory of sdCardPath named after its last
     * segment. Example: copying "fonts" that holds a.ttf into /x creates /x/fonts and then
     * /x/fonts/a.ttf. Files already present are left untouched, not overwritten. Each call catches
     * and prints its own exceptions, so one failing entry does not stop its siblings.
     */
    public static void copyAssetsDirToSDCard(Context context, String assetsDirName, String sdCardPath) {
        Log.d(TAG, "copyAssetsDirToSDCard() called with: context = [" + context + "], assetsDirName = ["
                + assetsDirName + "], sdCardPath = [" + sdCardPath + "]");
        try {
            String[] files = context.getAssets().list(assetsDirName);
            if (files.length == 0) { // 如果是文件
                try (InputStream inputStream = context.getAssets().open(assetsDirName)) {
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    // The substring drops the directory part, e.g. "fonts/a.ttf" becomes "a.ttf".
                    File file = new File(sdCardPath + File.separator + assetsDirName.substring(assetsDirName.lastIndexOf('/') + 1));
                    if (!file.exists()) {
                        // 创建文件
                        file.createNewFile();
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            while ((len = inputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, len);
                            }
                            fileOutputStream.flush();
                            inputStream.close();
                            fileOutputStream.close();
                        }
                    } else {
                        return;
                    }
                }
            } else { // 如果是目录
                String fileName = assetsDirName.contains("/") ? assetsDirName.substring(assetsDirName.lastIndexOf('/') + 1) : assetsDirName;
                String filePath = sdCardPath + File.separator + fileName;
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                for (String name : files) {
                    copyAssetsDirToSDCard(context, assetsDirName + File.separator + name, filePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes a raw List so that lists of any element type can be passed.
     */
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }


    /**
     * Only direct children are examined, so SurfaceViews nested deeper keep their z-order. A null
     * group does nothing.
     */
    public static void setSurfaceZOnTop(ViewGroup viewGroup, boolean onTop) {
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof SurfaceView) {
                    ((SurfaceView) viewGroup.getChildAt(i)).setZOrderOnTop(onTop);
                }
            }
        }
    }


    /**
     * Sorts the caller's list in place; null and empty lists are left alone.
     */
    public static void sortMixedList(List<DeviceInfo> devices) {
        if (CommonUtils.isEmpty(devices)) return;

        Collections.sort(devices, new MixedComparator());

    }

    /**
     * Sorts in place like sortMixedList, but orders by MixedComparatorV2.
     */
    public static void sortMixedListV2(List<CommonDeviceInfo> devices) {
        if (CommonUtils.isEmpty(devices)) return;
        devices.sort(new MixedComparatorV2());

    }

    /**
     * Null entries sort before any device. After the online check, names are split into tokens and
     * compared pair by pair until one pair differs.
     */
    private static class MixedComparator implements Comparator<DeviceInfo> {
        /**
         * Characters outside the three token kinds, such as spaces and punctuation, are skipped
         * entirely, so "a-1" and "a 1" compare as equal names.
         */
        private Pattern pattern = Pattern.compile("(\\d+)|([a-zA-Z]+)|([\\u4e00-\\u9fa5]+)");

        @Override
        public int compare(DeviceInfo s1, DeviceInfo s2) {
            if (s1 == null && s2 == null) return 0;
            if (s1 == null) return -1;
            if (s2 == null) return 1;

            // 在线的设备排在前面
            if (s1.getStatus() == DeviceStatus.ONLINE.getStatus() && s2.getStatus() != DeviceStatus.ONLINE.getStatus()) return -1;
            if (s1.getStatus() != DeviceStatus.ONLINE.getStatus() && s2.getStatus() == DeviceStatus.ONLINE.getStatus()) return 1;

            // Example: "Cam10" versus "Cam9" gives the tokens Cam and Cam, equal ignoring case,
            // then 10 versus 9, so Cam9 sorts first. "Cam" versus "Cam2" runs out of tokens first,
            // so "Cam" sorts first.
            Matcher m1 = pattern.matcher(s1.getDeviceName());
            Matcher m2 = pattern.matcher(s2.getDeviceName());

            // 遍历所有匹配的部分进行比较
            boolean found1 = m1.find();
            boolean found2 = m2.find();
            while (found1 && found2) {
                int result = compareParts(m1.group(), m2.group());
                if (result != 0) return result;
                found1 = m1.find();
                found2 = m2.find();
            }

            // 如果一个字符串结束，结束的那个排在前面
            if (!found1 && found2) return -1;
            if (found1 && !found2) return 1;

            // 如果是完全相同的，返回 0
            return 0;
        }

        /**
         * Token kinds rank digits first, then Latin, then the rest. Digits compare numerically,
         * Latin case-insensitively, two CJK runs with the Chinese collator, and anything else by
         * code point. Digit runs of any length are compared by numeric value.
         */
        private int compareParts(String part1, String part2) {
            // The pattern only yields runs of one kind, so each token matches exactly one of these
            // three tests.
            boolean isNum1 = part1.matches("\\d+");
            boolean isNum2 = part2.matches("\\d+");
            boolean isEn1 = part1.matches("[a-zA-Z]+");
            boolean isEn2 = part2.matches("[a-zA-Z]+");
            boolean isCn1 = part1.matches("[\\u4e00-\\u9fa5]+");
            boolean isCn2 = part2.matches("[\\u4e00-\\u9fa5]+");

            if (isNum1 && !isNum2) return -1;
            if (!isNum1 && isNum2) return 1;
            // BigInteger ignores leading zeros, so "cam007" and "cam7" compare equal.
            if (isNum1 && isNum2) return new BigInteger(part1).compareTo(new BigInteger(part2));

            if (isEn1 && !isEn2) return -1;
            if (!isEn1 && isEn2) return 1;
            if (isEn1 && isEn2) return part1.compareToIgnoreCase(part2);

            if (isCn1 && isCn2) return Collator.getInstance(Locale.CHINA).compare(part1, part2);

            return part1.compareTo(part2);
        }

    }

    /**
     * Uses the LAN info of a CommonDeviceInfo when it has one, otherwise the WAN info. Null
     * entries sort first, then entries with neither info; the rest are ordered as in
     * MixedComparator.
     */
    private static class MixedComparatorV2 implements Comparator<CommonDeviceInfo> {
        private Pattern pattern = Pattern.compile("(\\d+)|([a-zA-Z]+)|([\\u4e00-\\u9fa5]+)");

        @Override
        public int compare(CommonDeviceInfo first, CommonDeviceInfo second) {
            if (first == null && second == null) return 0;
            if (first == null) return -1;
            if (second == null) return 1;

            DeviceInfo firstInfo = first.getLanDeviceInfo() == null ? first.getWanDeviceInfo() : first.getLanDeviceInfo();
            DeviceInfo secondInfo = second.getLanDeviceInfo() == null ? second.getWanDeviceInfo() : second.getLanDeviceInfo();

            if (firstInfo == null && secondInfo == null) return 0;
            if (firstInfo == null) return -1;
            if (secondInfo == null) return 1;

            // 在线的设备排在前面
            if (firstInfo.getStatus() == DeviceStatus.ONLINE.getStatus() && secondInfo.getStatus() != DeviceStatus.ONLINE.getStatus()) return -1;
            if (firstInfo.getStatus() != DeviceStatus.ONLINE.getStatus() && secondInfo.getStatus() == DeviceStatus.ONLINE.getStatus()) return 1;

            Matcher m1 = pattern.matcher(firstInfo.getDeviceName());
            Matcher m2 = pattern.matcher(secondInfo.getDeviceName());

            // 遍历所有匹配的部分进行比较
            boolean found1 = m1.find();
            boolean found2 = m2.find();
            while (found1 && found2) {
                int result = compareParts(m1.group(), m2.group());
                if (result != 0) return result;
                found1 = m1.find();
                found2 = m2.find();
            }

            // 如果一个字符串结束，结束的那个排在前面
            if (!found1 && found2) return -1;
            if (found1 && !found2) return 1;

            // 如果是完全相同的，返回 0
            return 0;
        }

        /**
         * Ranks tokens exactly as MixedComparator.compareParts does. Changing one without the
         * other makes the two sorts disagree.
         */
        private int compareParts(String part1, String part2) {
            boolean isNum1 = part1.matches("\\d+");
            boolean isNum2 = part2.matches("\\d+");
            boolean isEn1 = part1.matches("[a-zA-Z]+");
            boolean isEn2 = part2.matches("[a-zA-Z]+");
            boolean isCn1 = part1.matches("[\\u4e00-\\u9fa5]+");
            boolean isCn2 = part2.matches("[\\u4e00-\\u9fa5]+");

            if (isNum1 && !isNum2) return -1;
            if (!isNum1 && isNum2) return 1;
            if (isNum1 && isNum2) return new BigInteger(part1).compareTo(new BigInteger(part2));

            if (isEn1 && !isEn2) return -1;
            if (!isEn1 && isEn2) return 1;
            if (isEn1 && isEn2) return part1.compareToIgnoreCase(part2);

            if (isCn1 && isCn2) return Collator.getInstance(Locale.CHINA).compare(part1, part2);

            return part1.compareTo(part2);
        }
    }
}
