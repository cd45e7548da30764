/*
 * The customer a caller hands to show, healthCheck and track.
 */
package co.lanralia.feedback.data.model

data class LanraliaCustomer(val name: String? = null,
                            val externalId: String? = null,
                            val email: String? = null,
                            val phoneNumber: String? = null,
                            val customAttributes: HashMap<String, String>? = null)
