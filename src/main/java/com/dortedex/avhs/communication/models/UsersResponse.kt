package com.dortedex.avhs.communication.models

import com.dortedex.avhs.data.User

/**
 * A response holding users.
 */
data class UsersResponse(val users: Map<String, UserResponse>) : ApiModellable<User> {

    /**
     * A response holding user information.
     */
    data class UserResponse(val ip: String?, val acl: AclResponse)

    /**
     * A response holding access control list information.
     */
    data class AclResponse(val site: List<String>)

    override fun toModel(): User {
        val response = unwrap(users, "users", javaClass)
        val site = response.acl.site
        /**
         * Each permission is true only when its exact ACL string appears in site, so an empty site
         * list grants neither permission.
         */
        return User(
                ip = response.ip,
                retrieveAlarmZoneRights = site.contains("retrieve_alarm_zone"),
                updateAlarmZoneRights = site.contains("update_arm_setting"))
    }
}
