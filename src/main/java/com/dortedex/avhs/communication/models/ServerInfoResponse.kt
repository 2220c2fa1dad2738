/*
 * Holds the reported server version string and turns it into ServerInfo.
 */
package com.dortedex.avhs.communication.models

import com.dortedex.avhs.data.ServerInfo

data class ServerInfoResponse(
  val version: String
) : ApiModellable<ServerInfo> {
  override fun toModel() = ServerInfo(version)
}
