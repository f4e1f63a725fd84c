/*
 * Serializable, mutable list row with a label, an optional value, a description, a main id, an
 * optional id list and an arrow flag. The secondary constructors fill any field they omit with an
 * empty string, null or false.
 */
package com.talmerex.robrtc.bean

import java.io.Serializable

data class CommonListItem(
    var label: String,
    var value: String?,
    var desc: String,
    var mainId: String,
    var ids: ArrayList<String>?,
    var showArrow: Boolean = false
) : Serializable {
    /**
     * Declared in the body, so this and enableCheckbox are left out of equals, hashCode, toString
     * and copy.
     */
    var isSelected = false
    var enableCheckbox=true

    /**
     * For example, ("A", "1") yields desc "", mainId "", ids null and showArrow false.
     */
    constructor(label: String, value: String) : this(label, value, "")

    constructor(label: String, value: String, desc: String) : this(label, value, desc, "", null)

    constructor(label: String, value: String, showArrow: Boolean) : this(label, value, "", "", null, showArrow)
}
