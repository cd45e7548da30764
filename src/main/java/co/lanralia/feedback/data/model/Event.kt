/*
 * The reply to a tracked event; its content is not read.
 */
package co.lanralia.feedback.data.model

class Event
