/*
 * Stand-in for a contactless payment card held to the phone (NFC needs a device): a Robolectric
 * shadow of IsoDep that answers the EMV commands from the card it holds (SELECT PPSE, SELECT of its
 * application, READ RECORD of record 1 with the card number and expiry date), and tap(), which
 * turns the phone's NFC on and lets the reader-mode Activity discover the card.
 */
package com.mirovia.stubs

import android.app.Activity
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIsoDep
import org.robolectric.shadows.ShadowNfcAdapter

@Implements(IsoDep::class)
class ContactlessCard : ShadowIsoDep() {
    @Implementation
    override fun transceive(data: ByteArray): ByteArray {
        val ok = byteArrayOf(0x90.toByte(), 0)
        return when {
            data.startsWith(0x00, 0xA4) && data.copyOfRange(5, 5 + data[4]).contentEquals(PPSE) ->
                tlv(0x6F, tlv(0x84, PPSE) + tlv(0xA5, tlv(0xBF0C, tlv(0x61, tlv(0x4F, AID))))) + ok
            data.startsWith(0x00, 0xA4) && data.copyOfRange(5, 5 + data[4]).contentEquals(AID) -> tlv(0x6F, tlv(0x84, AID)) + ok
            data.startsWith(0x00, 0xB2) && data[2].toInt() == 1 ->
                tlv(0x70, tlv(0x5A, bcd(number + if (number.length % 2 == 1) "F" else "")) + tlv(0x5F24, bcd(expiry + "31"))) + ok
            else -> byteArrayOf(0x6A, 0x82.toByte())
        }
    }

    private fun ByteArray.startsWith(cla: Int, ins: Int) = size > 4 && this[0] == cla.toByte() && this[1] == ins.toByte()

    private fun tlv(tag: Int, value: ByteArray): ByteArray =
        (if (tag > 0xFF) byteArrayOf((tag shr 8).toByte(), tag.toByte()) else byteArrayOf(tag.toByte())) + value.size.toByte() + value

    private fun bcd(digits: String) = digits.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    companion object {
        private val PPSE = "2PAY.SYS.DDF01".toByteArray()
        private val AID = byteArrayOf(0xA0.toByte(), 0, 0, 0, 0x04, 0x10, 0x10)

        /** The card held: its number and expiry as YYMM. */
        var number = "5406670000000009"
        var expiry = "3012"

        /** The phone has NFC and it is on. */
        fun nfcOn(activity: Activity) {
            ShadowNfcAdapter.setNfcHardwareExists(true)
            shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
            shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true)
        }

        /** Holds the card to the phone. */
        fun tap(activity: Activity) {
            // Tag.createMockTag(id, techList, techListExtras[, cookie]): ISO-DEP is tech 3
            val create = Tag::class.java.methods.first { it.name == "createMockTag" }
            val tag = create.invoke(null, *arrayOf<Any>(byteArrayOf(1, 2, 3, 4), intArrayOf(3), arrayOf(Bundle()), 0L)
                .copyOf(create.parameterCount)) as Tag
            shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag)
        }
    }
}
