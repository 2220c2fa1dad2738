/*
 * Request body that lists devices as Relation objects, each holding a string id.
 */
package com.dortedex.avhs.communication.models

data class RelationsBody(
  val devices: Array<Relation>
) {
  data class Relation(val id: String)
}
