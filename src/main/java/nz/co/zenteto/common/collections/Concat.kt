package nz.co.zenteto.common.collections

/** One list holding the items of all lists in order. */
fun concat(vararg lists: List<Any>): List<Any> = lists.flatMap { it }
