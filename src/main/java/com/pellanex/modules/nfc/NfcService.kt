/*
 * Answers card-emulation commands from a reader. Each incoming APDU is reduced to the hex of its
 * last three bytes. If that equals the stored start command, the service replies with the decoded
 * setUp data; otherwise it broadcasts the hex to NfcModule and returns null from this method.
 */
package com.pellanex.modules.nfc

import android.content.Intent
import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import android.util.Base64

class NfcService : HostApduService() {

    companion object {
        @JvmStatic
        fun setUp(encryptedData: String?, startCommand: String?) {
            NfcService.encryptedData = encryptedData
            NfcService.startCommand = startCommand
        }

        /**
         * These are static, so values set through NfcModule reach whichever service instance the
         * system creates; both stay null until setUp runs.
         */
        private var encryptedData: String? = null
        private var startCommand: String? = null
    }

    override fun processCommandApdu(commandApdu: ByteArray?, extras: Bundle?): ByteArray? {
        commandApdu?.let { apdu ->
            val receivedEPRA = getEPRADataFromRawData(apdu)
            // startCommand must be six uppercase hex digits to match: APDU bytes 00 A4 04 00 give
            // "A40400".
            if (receivedEPRA == startCommand) {
                return prepareDataForNfc(encryptedData)
            }
            val broadcastIntent = Intent().apply {
                action = "stadiumEntranceResult"
                putExtra("data", receivedEPRA)
            }
            sendBroadcast(broadcastIntent)
        }
        return null
    }

    override fun onDeactivated(reason: Int) {}

    private fun toHexString(buffer: ByteArray, offset: Int = 0, length: Int = buffer.size): String {
        val stringBuilder = StringBuilder()
        for (i in offset until offset + length) {
            stringBuilder.append(String.format("%02X", buffer[i].toInt() and 0xFF))
        }
        return stringBuilder.toString()
    }

    /**
     * A null value gives the single byte 0x00.
     */
    private fun prepareDataForNfc(encryptedData: String?): ByteArray {
        return encryptedData?.let { Base64.decode(it, Base64.DEFAULT) }
            ?: byteArrayOf(0)
    }

    private fun getEPRADataFromRawData(rawData: ByteArray): String {
        // takeLast(6) keeps three bytes; an APDU shorter than that gives its whole hex string.
        return toHexString(rawData).takeLast(6)
    }
}
