/* Replacement for the permission library's entry (the library is not served): asks Android for the
   permissions through the activity's result registry and gives the answer as LiveData. */
package cn.zgy.permission

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicInteger

class LDPermission(private val activity: FragmentActivity) {
    private companion object {
        val KEYS = AtomicInteger()
    }

    fun request(vararg permissions: String): LiveData<PermissionResult> {
        val result = MutableLiveData<PermissionResult>()
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            result.value = PermissionResult.Grant
            return result
        }
        val registry = activity.activityResultRegistry
        lateinit var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>
        launcher = registry.register("ld_permission_" + KEYS.incrementAndGet(), ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            launcher.unregister()
            val refused = permissions.filter { granted[it] != true }
            result.value = when {
                refused.isEmpty() -> PermissionResult.Grant
                refused.any { activity.shouldShowRequestPermissionRationale(it) } -> PermissionResult.Rationale
                else -> PermissionResult.Deny
            }
        }
        launcher.launch(arrayOf(*permissions))
        return result
    }
}
