/*
 * Static file helpers for Java callers: whole-file UTF-8 reading that turns an IOException, such
 * as a missing file, into null, and deletion of a whole tree.
 */
package rs.lib.mp.loader

import java.io.File
import java.io.IOException

class FileUtil {
    companion object {
        /** The file's text, or null when it can't be read. */
        @JvmStatic
        fun readText(file: File): String? = try {
            file.readText()
        } catch (e: IOException) {
            null
        }

        @JvmStatic
        fun deleteRecursively(file: File): Boolean = file.deleteRecursively()
    }
}
