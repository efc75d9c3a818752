/*
 * A list row that carries only a title; two rows are equal when their titles match.
 */
package app.media.model

data class SectionHeader(val title: String) : Header()
