/*
 * Each constant carries a base address in api. Because api is a var, reassigning it at runtime
 * changes that constant's address for every user of it.
 */
package com.lordevo.router.enums

enum class Server(var api:String) {
    INKWRX_LIVE("https://alpha.example"),
    INKWRX_PRELIVE("https://alpha.example"),
    DEV("https://beta.example"),
    N3("https://gamma.example"),
    RQ_LIVE("https://delta.example"),
    RQ_PRELIVE("https://epsilon.example"),
    WORKSTREME("https://zeta.example"),
    INX("https://eta.example"),
    PEN_INKWRX("https://theta.example");
}
