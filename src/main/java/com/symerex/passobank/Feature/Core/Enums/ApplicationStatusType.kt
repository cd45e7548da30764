/*
 * Names the status values a card application item can take; the constants carry no fields or
 * serialized names, so each is identified by its constant name alone.
 */
package com.symerex.passobank.Feature.Core.Enums

import java.io.Serializable

/**
 * Application status type for Card Applications Items.
 */
enum class ApplicationStatusType : Serializable {

    AKTIF,

    ODEME,

    FOTO,

    FOTO_EKSIK_ONAY,

    IPTAL,

    RED,

    BASIM,

    FOTO_EKSIK,

    ACIK,

    VERI_TAMAMLAMA,

    KREDI_KARTI,

    ON_BASVURU,

    VERI_KONTROL,

    KK_RED_JOB,

    ODEME_BEKLE,

    INTRA_JOB
}
