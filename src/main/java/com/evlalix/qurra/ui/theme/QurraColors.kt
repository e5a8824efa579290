/*
 * The app's palette: ivory text on the navy header, dark ink on ivory, a gold accent and a red for
 * what is unavailable.
 */
package com.evlalix.qurra.ui.theme

import androidx.compose.ui.graphics.Color

object QurraColors {
    val Navy = Color(0xFF14284B)
    val Ivory = Color(0xFFFBF7EE)
    val IvoryDeep = Color(0xFFEDE3CC)
    val Ink = Color(0xFF1C1B19)
    val InkSoft = Color(0xFF5C574E)
    val Gold = Color(0xFF94650F)
    val Danger = Color(0xFFB3261E)
}
