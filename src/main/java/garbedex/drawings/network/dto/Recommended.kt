/*
 * Gson-mapped recommendation entry; imageName is typed Any, so it takes any JSON value.
 */
package garbedex.drawings.network.dto

data class Recommended(
    val id: Int,
    val description: String,
    val appLink: String,
    val imageName: Any
)
