// Stand-in for RxHttp's CacheMode (package name spelled `cahce` as in the library).
package rxhttp.wrapper.cahce;

/**
 * Only two of RxHttp's modes; it also has ONLY_CACHE and others.
 */
public enum CacheMode {
    ONLY_NETWORK,
    REQUEST_NETWORK_FAILED_READ_CACHE
}
