package garbedex.drawings.content

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Built once at top level, so recompositions reuse this lambda.
 */
internal val lambda1: @Composable RowScope.() -> Unit = {
    Text(text = "Select")
}
