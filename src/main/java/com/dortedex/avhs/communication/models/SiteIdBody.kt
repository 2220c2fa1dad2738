/*
 * Request body that carries only a numeric site id, under the field siteid.
 */
package com.dortedex.avhs.communication.models

data class SiteIdBody(val siteid: Int)
