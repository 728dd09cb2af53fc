package com.ixrator.doctor.exam.oss

/**
 * A file of the bucket; key is its full address.
 */
class FileItem(val key: String) {
    val baseName: String
        get() = key.substringAfterLast('/').substringBeforeLast('.')
}
