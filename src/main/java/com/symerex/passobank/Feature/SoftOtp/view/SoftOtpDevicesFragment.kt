/*
 * Lists the user's active soft-OTP devices from the SDK and lets each one be deactivated. Loading
 * and removing both show progress around the SDK call and report SDK errors in a dialog. After a
 * successful removal the whole list is fetched again, so the rows are rebuilt from the server
 * after each change.
 */
package com.symerex.passobank.Feature.SoftOtp.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.symerex.passobank.Feature.Core.Base.BaseFragment
import com.symerex.passobank.PassoBank
import com.symerex.passobank.R
import com.symerex.passobank.UI.components.ABButton
import com.symerex.passobank.UI.core.extensions.setClickListener
import com.symerex.passobank.UI.utils.DialogUtils
import com.symerex.softotp.SoftOtpManager
import com.symerex.softotp.data.enums.DeviceStatus
import com.symerex.softotp.data.models.responses.RegisteredDevicesResponse

/** The user's paired soft-OTP devices; each can be removed (deactivated). */
class SoftOtpDevicesFragment : BaseFragment() {
    private lateinit var deviceList: LinearLayout

    override fun getLayoutResource(): Int = R.layout.fragment_soft_otp_devices

    override fun initViewsOnViewCreated(view: View) {
        super.initViewsOnViewCreated(view)
        setToolbarTitle(getString(R.string.soft_otp_devices))
        deviceList = view.findViewById(R.id.deviceList)
        loadDevices()
    }

    private fun loadDevices() {
        showProgress()
        SoftOtpManager.registeredDevices(PassoBank.userNationalId.orEmpty(), DeviceStatus.ACTIVE) {
            hideProgress()
            if (it.error != null) DialogUtils.showDialog(context, it.error?.message)
            else showDevices(it.response?.devices.orEmpty())
        }
    }

    private fun showDevices(devices: List<RegisteredDevicesResponse.Device>) {
        // The rows are cleared first, so a reload after a removal does not add the devices a
        // second time.
        deviceList.removeAllViews()
        devices.forEach { device ->
            val row = layoutInflater.inflate(R.layout.soft_otp_device_row, deviceList, false)
            // Compares each device with the SDK's own device id to mark the row for the device
            // this app is paired as.
            val own = device.otpDeviceId == SoftOtpManager.otpDeviceId
            row.findViewById<TextView>(R.id.deviceName).text =
                listOfNotNull(device.manufacturer, device.deviceName).joinToString(" ") + if (own) getString(R.string.soft_otp_this_device) else ""
            row.findViewById<ABButton>(R.id.btnRemove).setClickListener { removeDevice(device.otpDeviceId) }
            deviceList.addView(row)
        }
    }

    private fun removeDevice(otpDeviceId: String?) {
        showProgress()
        SoftOtpManager.deactivate(otpDeviceId) {
            hideProgress()
            if (it.error != null) DialogUtils.showDialog(context, it.error?.message) else loadDevices()
        }
    }
}
