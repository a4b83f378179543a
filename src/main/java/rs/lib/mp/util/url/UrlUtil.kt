/*
 * Brings URLs to one comparable spelling, and decodes percent escapes after first turning '+' into
 * %2B so that URLDecoder does not read it as a space.
 */
package rs.lib.mp.util.url

import java.net.URI
import java.net.URISyntaxException
import java.net.URLDecoder
import java.util.Locale

class UrlUtil {
    companion object {
        /**
         * One form for variants of one address: scheme and host in lower case, no default port,
         * no fragment.
         */
        @JvmStatic
        fun normalize(url: String): String {
            try {
                val u = URI(url.trim())
                // Input with no scheme or no host, such as a relative path or "mailto:a@b", comes
                // back trimmed but otherwise unchanged, as does input that fails to parse.
                if (u.scheme == null || u.host == null) return url.trim()
                val scheme = u.scheme.lowercase(Locale.ROOT)
                var port = u.port
                if ((scheme == "http" && port == 80) || (scheme == "https" && port == 443)) port = -1
                return scheme + "://" + (if (u.rawUserInfo != null) u.rawUserInfo + "@" else "") + u.host.lowercase(Locale.ROOT) + (if (port != -1) ":$port" else "") + (u.rawPath ?: "") + (if (u.rawQuery != null) "?" + u.rawQuery else "")
            } catch (e: URISyntaxException) {
                return url.trim()
            }
        }

        /** Decodes %-escapes (a '+' stays a '+'). */
        @JvmStatic
        fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")
    }
}
