/*
 * The state a Resource carries.
 */
package co.lanralia.feedback.data.network

enum class Status {
  SUCCESS,
  ERROR,
  LOADING
}
