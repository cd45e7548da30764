/*
 * Wraps a value with a SUCCESS, ERROR or LOADING status; only error sets a message.
 */
package co.lanralia.feedback.data.network

data class Resource<T>(val status: Status, val data: T, val message: String?) {
  companion object {
    fun <T> success(data: T) = Resource(Status.SUCCESS, data, null)

    fun <T> error(data: T, message: String?) = Resource(Status.ERROR, data, message)

    fun <T> loading(data: T): Resource<T> = Resource(Status.LOADING, data, null)
  }
}
