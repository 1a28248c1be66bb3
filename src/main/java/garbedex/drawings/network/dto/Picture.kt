/*
 * Gson-mapped picture entry; categories and index are mutable, and index defaults to 0.
 */
package garbedex.drawings.network.dto

data class Picture(
    val previewName: String,
    var categories: String,
    val images: List<String>,
    var index: Int = 0
)
