/*
 * How the survey screen is shown; id goes to it as the "defaultViewMode" extra.
 */
package co.lanralia.feedback.data.helper

enum class ViewMode(val id: Int) {
    DEFAULT(0)
}
