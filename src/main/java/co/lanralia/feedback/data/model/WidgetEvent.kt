/*
 * Describes one widget event (its type, channel id and name, and a chat flag), read by Gson from
 * snake_case keys.
 */
package co.lanralia.feedback.data.model

import com.google.gson.annotations.SerializedName

data class WidgetEvent(@SerializedName("type") val type: String?,
                       @SerializedName("channel_id") val channelId: String?,
                       @SerializedName("channel_name") val channelName: String?,
                       @SerializedName("has_chat") val hasChat: Boolean?)
