/* Replacement for the permission library's result type (the library is not served). */
package cn.zgy.permission

sealed class PermissionResult {
    /** Every permission asked for is granted. */
    object Grant : PermissionResult()

    /** Refused, and Android would show why it is needed before asking again. */
    object Rationale : PermissionResult()

    /** Refused for good ("don't ask again"). */
    object Deny : PermissionResult()
}
