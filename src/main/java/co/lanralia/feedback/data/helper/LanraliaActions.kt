/*
 * Lists the outcomes the SDK reports for initialization, opening, closing and showing a survey,
 * each paired with a readable description. Several values give the reason a survey was withheld:
 * it was already seen, feedback was already sent, the quota or passive channel, or display-rate
 * throttling.
 */
package co.lanralia.feedback.data.helper

enum class LanraliaActions(val actionDescription: String) {
    REDIRECT_TO_STORE("Redirecting to store"),
    CLOSED("Survey is closed"),
    SEND_FEEDBACK("Close after send a feedback"),
    OUTSIDE("Close others way"),
    OPENED("Survey is opened"),
    DISPLAY_ONCE("Survey won't be shown due to the customer saw it before"),
    PREVENT_MULTIPLE_FEEDBACK("Survey won't be shown due to customer already submitted a feedback in a given time period"),
    CHANNEL_QUOTA_EXCEEDED("Survey won't be shown due to quota exceeded."),
    CHANNEL_PASSIVE("Survey won't be shown due to passive survey."),
    INIT_FAILED("SDK Init is failed."),
    INIT_SUCCESS("SDK Init is successful."),
    SHOW_SUCCESS("Show is successful."),
    DISPLAY_RATE_LIMITED("Survey won't be shown due to display_rate throttling."),
}
