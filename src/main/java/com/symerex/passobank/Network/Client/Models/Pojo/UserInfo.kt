/*
 * Holds a customer profile that Gson builds from a JSON response, binding each property to its
 * capitalized JSON key through @SerializedName. Every property is nullable and defaults to null,
 * so a key missing from the JSON leaves its property null instead of failing the parse. Because
 * the class is Serializable, serializing an instance also serializes the nested Address,
 * Application and Phone lists, so those types must be serializable too. getNameSurname is the only
 * logic here and reads just two of the parsed fields.
 */
package com.symerex.passobank.Network.Client.Models.Pojo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The properties are var, so they can change after parsing. The generated equals, hashCode and
 * copy cover every constructor property. Properties typed Any? receive whatever JSON shape Gson
 * finds for that key, such as a map, list, string or double.
 */
data class UserInfo(

        @SerializedName("AddressList")
        var addressList: List<Address>? = null,
        @SerializedName("ApplicationList")
        var applicationList: List<Application>? = null,
        @SerializedName("BirthDate")
        var birthDate: String? = null,
        @SerializedName("CreditCardFlag")
        var creditCardFlag: Boolean? = null,
        @SerializedName("CustomerNo")
        var customerNo: String? = null,
        @SerializedName("DebitFlag")
        var debitFlag: Boolean? = null,
        @SerializedName("DiscardHistoryLogging")
        var discardHistoryLogging: Boolean? = null,
        @SerializedName("EducationStatus")
        var educationStatus: String? = null,
        @SerializedName("Email")
        var email: String? = null,
        @SerializedName("HostTransactionID")
        var hostTransactionID: Any? = null,
        @SerializedName("Jobcode")
        var jobcode: String? = null,
        @SerializedName("MemberId")
        var memberId: String? = null,
        @SerializedName("MemberType")
        var memberType: Int? = null,
        @SerializedName("MobileAreaCode")
        var mobileAreaCode: String? = null,
        @SerializedName("MobileCountryCode")
        var mobileCountryCode: String? = null,
        @SerializedName("MobileNumber")
        var mobileNumber: String? = null,
        @SerializedName("MonthlyIncome")
        var monthlyIncome: String? = null,
        @SerializedName("Name")
        var name: String? = null,
        @SerializedName("NationalityCode")
        var nationalityCode: String? = null,
        @SerializedName("OfficeName")
        var officeName: String? = null,
        @SerializedName("OtpID")
        var otpID: Any? = null,
        @SerializedName("PassportNo")
        var passportNo: String? = null,
        @SerializedName("PhoneList")
        var phoneList: List<Phone>? = null,
        @SerializedName("PrepaidFlag")
        var prepaidFlag: Boolean? = null,
        @SerializedName("ResponseDescription")
        var responseDescription: Any? = null,
        @SerializedName("ResponseRefNo")
        var responseRefNo: Int? = null,
        @SerializedName("ReturnCode")
        var returnCode: String? = null,
        @SerializedName("ReturnDesc")
        var returnDesc: String? = null,
        @SerializedName("SecondName")
        var secondName: String? = null,
        @SerializedName("Surname")
        var surname: String? = null,
        @SerializedName("TaxOfficeCity")
        var taxOfficeCity: String? = null,
        @SerializedName("TaxOfficeName")
        var taxOfficeName: String? = null,
        @SerializedName("Tckn")
        var tckn: String? = null,
        @SerializedName("Team")
        var team: String? = null,
        @SerializedName("VpUserId")
        var vpUserId: Int? = null,
        @SerializedName("WorkType")
        var workType: String? = null
) : Serializable {

    // secondName is left out of the result, and callers must handle null.
    fun getNameSurname(): String? {
        // Only null is checked, so empty strings pass. Name "X" and surname "Y" give "X Y", name
        // "" and surname "Y" give " Y", and a null surname gives null.
        return if ((name != null) && (surname != null)) {
            "$name $surname"
        } else
            null
    }
}
