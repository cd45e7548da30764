/*
 * The customer as sent in the trigger and track bodies.
 */
package co.lanralia.feedback.data.model

import com.google.gson.annotations.SerializedName

/**
 * Holds a customer's name and external id, which every construction must supply even if null, plus
 * optional email, phone and string attributes that Gson writes under the snake_case keys shown.
 */
data class Customer(@SerializedName("name") val name: String?,
                    @SerializedName("external_id") val externalId: String?,
                    @SerializedName("email") val email: String? = null,
                    @SerializedName("phone_number") val phoneNumber: String? = null,
                    @SerializedName("custom_attributes") val customAttributes: HashMap<String, String>? = null)
