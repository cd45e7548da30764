/*
 * Validation rules that Gson parses from their SerializedName strings. mName holds the name that
 * toString returns and equalsName compares against, and it matches the JSON name for every
 * constant except ONLYLETTER.
 */
package com.symerex.passobank.Feature.Core.Enums

import com.google.gson.annotations.SerializedName

enum class ValidationType(private val mName:String) {
    @SerializedName("required") REQUIRED("required"),
    @SerializedName("date-format") DATEFORMAT("date-format"),
    @SerializedName("email") EMAIL("email"),
    /**
     * The JSON name "onlyletter" differs from mName "only-letter", so equalsName("onlyletter")
     * returns false here and toString gives "only-letter".
     */
    @SerializedName("onlyletter") ONLYLETTER("only-letter"),
    @SerializedName("only-letter-v2") ONLYLETTERV2("only-letter-v2"),
    @SerializedName("only-letter-v3") ONLYLETTERV3("only-letter-v3"),
    @SerializedName("only-letter-v4") ONLYLETTERV4("only-letter-v4"),
    @SerializedName("only-letter-v5") ONLYLETTERV5("only-letter-v5"),
    @SerializedName("phone") PHONE("phone"),
    @SerializedName("maxlength") MAXLENGHT("maxlength"),
    @SerializedName("id-serial-number-format") IDSERIALNUMBERFORMAT("id-serial-number-format"),
    @SerializedName("home-phone-number-format") HOMEPHONENUMBERFORMAT("home-phone-number-format"),
    @SerializedName("minlength") MINLENGHT("minlength"),
    @SerializedName("work-phone-number-format") WORKPHONENUMBERFORMAT("work-phone-number-format"),
    @SerializedName("onlynumber") ONLYNUMBER("onlynumber");

    /**
     * Exact, case-sensitive match against mName.
     */
    fun equalsName(otherName: String): Boolean {
        return mName == otherName
    }

    override fun toString(): String {
        return mName
    }

}
