/*
 * A no-argument callback that marks the app's first open in preferences and copies the state of
 * the three requested permissions into the permission dialog. It then calls checkSetting when all
 * three are granted, or shows the permission dialog otherwise. It finishes by setting the dialog's
 * listener and closing the agreement dialog.
 */
package com.ixveren.livechat_hookup_random_holla.ui.main

import androidx.core.app.ActivityCompat

import com.ixveren.livechat_hookup_random_holla.utils.preferences.AppPreferences

class PermissionAction (private val mainActivity: MainActivity) : () -> Unit {
    override fun invoke() {
        AppPreferences.getInstance().firstOpen = true

        // Indexes 0, 1 and 2 of REQUESTED_PERMISSIONS are paired with the camera, microphone and
        // storage setters, so the array must hold at least three entries in that order, or this
        // throws.
        if (mainActivity.checkThisPermission(mainActivity.REQUESTED_PERMISSIONS[0])) {
            mainActivity.permissionDialog.setCameraPermission(
                true
            )
        } else {
            mainActivity.permissionDialog.setCameraPermission(
                false
            )
        }
        if (mainActivity.checkThisPermission(mainActivity.REQUESTED_PERMISSIONS[1])) {
            mainActivity.permissionDialog.setMicrophonePermission(
                true
            )
        } else {
            mainActivity.permissionDialog.setMicrophonePermission(
                false
            )
        }
        if (mainActivity.checkThisPermission(mainActivity.REQUESTED_PERMISSIONS[2])) {
            mainActivity.permissionDialog.setStoragePermission(
                true
            )
        } else {
            mainActivity.permissionDialog.setStoragePermission(
                false
            )
        }

        // When all three are granted the permission dialog is never shown, so the listener set
        // below only comes into play in the else branch.
        if (mainActivity.checkThisPermission(mainActivity.REQUESTED_PERMISSIONS[0])
            && mainActivity.checkThisPermission(mainActivity.REQUESTED_PERMISSIONS[1])
            && mainActivity.checkThisPermission(mainActivity.REQUESTED_PERMISSIONS[2])
        ) {
            // all permissions granted
            mainActivity.checkSetting()
        } else {
            // ask the user for the missing permissions
            mainActivity.permissionDialog.showDialog(false)
        }
        // The listener asks again for the whole REQUESTED_PERMISSIONS array, granted entries
        // included, and the answer returns to the activity under PERMISSION_REQ_ID.
        mainActivity.permissionDialog.setOnListener {
            ActivityCompat.requestPermissions(
                mainActivity,
                mainActivity.REQUESTED_PERMISSIONS,
                mainActivity.PERMISSION_REQ_ID
            )
        }
        mainActivity.agreementDialog.dismiss()
    }
}
