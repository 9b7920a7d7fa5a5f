/*
 * Holds a phone's number, make, model, OS name and OS version, each defaulting to empty.
 */
package com.lordevo.router.service

data class PhoneData(var number: String = "",
                     var make: String = "",
                     var model: String = "",
                     var osName: String = "",
                     var osVersion: String = "")
