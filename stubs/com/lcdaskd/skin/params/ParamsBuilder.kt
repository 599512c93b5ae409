// Stand-in for the outside SDK's ParamsBuilder (no registry serves it): collects request params and
// signs them with an MD5 over the sorted pairs, keyed by the app's package name.
package com.lcdaskd.skin.params

import android.content.Context
import java.security.MessageDigest
import java.util.TreeMap

class ParamsBuilder(private val context: Context) {
    private val params = TreeMap<String, String>()

    fun put(key: String, value: String?) {
        params[key] = value.orEmpty()
    }

    fun setTimestamp(timestamp: Long) {
        params["timestamp"] = timestamp.toString()
    }

    /** The params with their signature under "sign". */
    fun build(): Map<String, String> {
        return params + ("sign" to sign(params, context.packageName))
    }

    companion object {
        fun sign(params: Map<String, String>, key: String): String {
            val text = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=$key"
            return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        }
    }
}
