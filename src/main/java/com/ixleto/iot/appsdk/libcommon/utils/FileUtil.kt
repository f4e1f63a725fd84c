/*
 * Deletes files by path.
 */
package com.ixleto.iot.appsdk.libcommon.utils

import java.io.File

object FileUtil {
    /**
     * 删除单个文件；路径为空、不存在或是目录时返回 false
     */
    @JvmStatic
    fun deleteSingleFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        // isFile is checked first, so a directory or missing path gives false and is never
        // deleted; otherwise the result of delete is returned.
        return file.isFile && file.delete()
    }
}
