/*
 * Reads a contactless card's number and expiry date with the device's NFC reader: reader mode on
 * the given Activity, then over ISO-DEP the EMV steps SELECT PPSE, SELECT of the first application
 * it lists, and READ RECORD of the records until one holds the card number (tag 5A) and expiry
 * date (tag 5F24).
 */
package com.mirovia.turkiye.services

import android.app.Activity
import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import com.mirovia.turkiye.listener.MpNfcListener
import java.io.IOException
import java.lang.ref.WeakReference

object NfcServices {
    private var reading: WeakReference<Activity>? = null

    @JvmStatic
    fun nfcMasterpass(context: Context, mpNfcListener: MpNfcListener) {
        val activity = context as? Activity ?: return mpNfcListener.onFailed("NFC reading needs an Activity")
        val adapter = NfcAdapter.getDefaultAdapter(activity)
        if (adapter == null || !adapter.isEnabled) return mpNfcListener.onFailed("NFC is not available")
        reading = WeakReference(activity)
        adapter.enableReaderMode(activity, { tag ->
            val isoDep = IsoDep.get(tag)
            if (isoDep == null) mpNfcListener.onFailed("Not a payment card") else read(isoDep, mpNfcListener)
        }, NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null)
    }

    @JvmStatic
    fun nfcStop() {
        val activity = reading?.get() ?: return
        reading = null
        NfcAdapter.getDefaultAdapter(activity)?.disableReaderMode(activity)
    }

    private fun read(isoDep: IsoDep, listener: MpNfcListener) {
        try {
            isoDep.connect()
            val ppse = command(isoDep, select("2PAY.SYS.DDF01".toByteArray()))
            val aid = tlv(ppse, 0x4F) ?: return listener.onFailed("No payment application on the card")
            command(isoDep, select(aid))
            for (record in 1..4) {
                val data = runCatching { command(isoDep, byteArrayOf(0, 0xB2.toByte(), record.toByte(), 0x0C, 0)) }
                    .getOrNull() ?: continue
                val pan = tlv(data, 0x5A) ?: continue
                val expiry = tlv(data, 0x5F24) ?: continue
                val date = hex(expiry)
                return listener.onSuccess(hex(pan).trimEnd('F', 'f'), "${date.substring(2, 4)}/${date.substring(0, 2)}")
            }
            listener.onFailed("The card has no readable card number")
        } catch (e: IOException) {
            listener.onFailed(e.message ?: "The card was lost")
        } finally {
            runCatching { isoDep.close() }
        }
    }

    private fun select(name: ByteArray) = byteArrayOf(0, 0xA4.toByte(), 4, 0, name.size.toByte()) + name + 0

    /** Sends a command; a status other than 90 00 is an IOException. */
    private fun command(isoDep: IsoDep, apdu: ByteArray): ByteArray {
        val reply = isoDep.transceive(apdu)
        if (reply.size < 2 || reply[reply.size - 2] != 0x90.toByte() || reply[reply.size - 1] != 0.toByte()) {
            throw IOException("Card refused the command")
        }
        return reply.copyOf(reply.size - 2)
    }

    /** The value of the first TLV with the given tag, searching inside constructed TLVs. */
    private fun tlv(data: ByteArray, wanted: Int): ByteArray? {
        var i = 0
        while (i < data.size) {
            var tag = data[i].toInt() and 0xFF
            val constructed = (tag and 0x20) != 0
            if ((tag and 0x1F) == 0x1F) tag = (tag shl 8) or (data[++i].toInt() and 0xFF)
            var length = data[++i].toInt() and 0xFF
            if (length == 0x81) length = data[++i].toInt() and 0xFF
            val value = data.copyOfRange(i + 1, minOf(i + 1 + length, data.size))
            if (tag == wanted) return value
            if (constructed) tlv(value, wanted)?.let { return it }
            i += 1 + length
        }
        return null
    }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02X".format(it) }
}
