/*
 * Mutable record of a pen's status and settings, with defaults for a new instance: battery 100,
 * auto power-off time 60, empty text fields, and both auto switches off.
 */
package com.lordevo.router.ui.fragments.pen_configuration

data class NeoPenDetails  (
        var memory :Int=0,
        var battery:Int=100,
        var penName:String="",
        var macAddress:String="",
        var autoPowerOnOff : Boolean = false,
        var autoBeepOnOff : Boolean = false,
        var autoPowerOffTime: Int = 60,
        var firmware : String ="",
        var dateTime :String="",
        var penSensitivity : Int = 0
)
