/*
 * Immutable SDK configuration, assembled through a fluent Builder and passed to LanraliaSDK.init.
 * Most Builder setters validate through LanraliaSDKHelper.checkNotEmpty and store nullable values.
 * The constructor copies them, turning any unset string into an empty string and an unset debug
 * flag into false. The Context is kept only weakly, so the SDK does not keep it alive.
 */
package co.lanralia.feedback.managers

import android.content.Context
import co.lanralia.feedback.data.helper.ActionListener
import co.lanralia.feedback.data.helper.LanraliaSDKHelper
import java.lang.ref.WeakReference

class LanraliaSDKManager(builder: Builder) {
    /**
     * Once the Context is collected, LanraliaSDK.context turns null and its calls stop doing work.
     */
    val weakContext: WeakReference<Context> = WeakReference(builder.context)
    val applicationId: String = builder.applicationId.orEmpty()
    val accessKey: String = builder.accessKey.orEmpty()
    /**
     * An unset code becomes "" rather than null, so LanraliaSDK sees a non-null current code and
     * treats any non-blank code passed in as a change.
     */
    val code: String = builder.code.orEmpty()
    val apiUrl: String = builder.apiUrl.orEmpty()
    val feedbackUrl: String = builder.feedbackUrl.orEmpty()
    val eventUrl: String = builder.eventUrl.orEmpty()
    val closeStatusActionListener: ActionListener? = builder.closeStatusActionListener
    val isDebug: Boolean = builder.isDebug ?: false

    class Builder(val context: Context) {
        internal var applicationId: String? = null
        internal var accessKey: String? = null
        internal var code: String? = null
        internal var apiUrl: String? = null
        internal var feedbackUrl: String? = null
        internal var eventUrl: String? = null
        internal var closeStatusActionListener: ActionListener? = null
        /**
         * Nullable so that "never set" can be told apart; build maps it to false.
         */
        internal var isDebug: Boolean? = null
        fun setDebug(isDebug: Boolean): Builder {
            this.isDebug = isDebug
            return this
        }

        fun setApplicationId(applicationId: String?): Builder {
            this.applicationId =
                LanraliaSDKHelper.checkNotEmpty(applicationId, "application id cannot be empty")
            return this
        }

        fun setAccessKey(accessKey: String?): Builder {
            this.accessKey = LanraliaSDKHelper.checkNotEmpty(accessKey, "access key cannot be empty")
            return this
        }

        fun setCode(code: String?): Builder {
            this.code = LanraliaSDKHelper.checkNotEmpty(code, "code cannot be empty")
            return this
        }

        fun setApiUrl(apiUrl: String?): Builder {
            // The !! relies on checkNotEmpty returning non-null. The value is then trimmed and its
            // trailing slashes removed, so " host/api// " becomes "host/api".
            this.apiUrl = LanraliaSDKHelper.checkNotEmpty(apiUrl, "api url cannot be empty")!!
                .trim()
                .trimEnd('/')
            return this
        }

        fun setFeedbackUrl(feedbackUrl: String?): Builder {
            this.feedbackUrl =
                LanraliaSDKHelper.checkNotEmpty(feedbackUrl, "feedback url cannot be empty")
            return this
        }

        fun setEventUrl(eventUrl: String?): Builder {
            // Not validated; leaving it null yields an empty eventUrl after build.
            this.eventUrl = eventUrl
            return this
        }

        fun setCloseStatusCallback(closeStatusActionListener: ActionListener): Builder {
            this.closeStatusActionListener = closeStatusActionListener
            return this
        }

        /**
         * No setter is required before build; anything missing ends up as an empty string.
         */
        fun build(): LanraliaSDKManager {
            return LanraliaSDKManager(this)
        }
    }
}
