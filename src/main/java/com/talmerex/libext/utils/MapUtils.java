package com.talmerex.libext.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * Both failure paths return a zero-length array, never null. A successful write is never empty,
 * because the stream header is written first.
 */
public class MapUtils {

    /**
     * Map<String, Object> 转换为 byte[]
     * @param map 要转换的 Map 对象
     * @return 转换后的 byte[] 数据，若失败返回空数组
     */
    public static byte[] mapToBytes(Map<String, Object> map) {
        try (
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos)
        ) {
            // 将 Map 序列化为字节数组
            oos.writeObject(map);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        } catch (Throwable e) {
            return new byte[0];
        }
    }
}
