/*
 * Four permission outcome states: denied, granted, individually granted, and denied by the system.
 */
package com.lordevo.router.enums

enum class PermissionStatus {
    DENIED, GRANTED, INDIVIDUAL_GRANTED, DENIED_BY_SYSTEM
}
