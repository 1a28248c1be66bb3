/*
 * Image record with an untyped name, a category list and a mutable index defaulting to 0.
 */
package garbedex.drawings.pojo

data class Image(
    val nameImage: Any,
    val categories: List<String>,
    var index: Int = 0
)
