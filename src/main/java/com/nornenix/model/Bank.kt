/*
 * Holds a bank's numeric IIN and its name; the name defaults to empty, so an unset bank shows a
 * blank row.
 */
package com.nornenix.model

/**
 * One entry of the AEPS bank list (Method 1): the bank's IIN and name.
 */
class Bank {
    var iin: Long = 0
    var bankName: String = ""

    /** The bank list's filter and rows show the name. */
    override fun toString(): String = bankName
}
