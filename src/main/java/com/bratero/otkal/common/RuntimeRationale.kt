// RuntimeRationale: the permission rationale dialog.
package com.bratero.otkal.common

import android.content.Context
import android.text.TextUtils
import android.app.AlertDialog
import com.bratero.otkal.R
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import com.yanzhenjie.permission.runtime.Permission

/**
 * Names the permissions about to be requested; OK asks for them, cancel gives up.
 */
class RuntimeRationale : Rationale<List<String>> {

    override fun showRationale(context: Context, permissions: List<String>, executor: RequestExecutor) {
        val names = Permission.transformText(context, permissions)
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(R.string.app_name)
            .setMessage(TextUtils.join("\n", names))
            .setPositiveButton(R.string.ok) { _, _ -> executor.execute() }
            .setNegativeButton(R.string.cancel) { _, _ -> executor.cancel() }
            .show()
    }
}
