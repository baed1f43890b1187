@file:JvmName("DexterOkHttp3Adapter")

package talmemex

import okhttp3.OkHttpClient

/**
 * Intentionally does nothing; the builder is left unchanged.
 */
fun OkHttpClient.Builder.monitor() {

}
