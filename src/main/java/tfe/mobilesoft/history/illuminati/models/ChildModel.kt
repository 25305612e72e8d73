/*
 * Immutable holder pairing a title string with a name string.
 */
package tfe.mobilesoft.history.illuminati.models

class ChildModel(val title: String, val name: String)
