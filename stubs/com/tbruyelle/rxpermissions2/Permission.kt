// Stand-in for RxPermissions' result type (RxPermissions is only on JitPack, not served here).
package com.tbruyelle.rxpermissions2

class Permission(
        val name: String,
        val granted: Boolean,
        val shouldShowRequestPermissionRationale: Boolean = false)
