/*
 * Shares a drawing as a JPEG through an ACTION_SEND intent, and draws a row of recommended apps
 * that open their store page when tapped. For sharing, the Drawable becomes a bitmap on a white
 * background, the bitmap is compressed in memory, and the bytes are written to external storage.
 * The file is then passed to the receiver as a FileProvider or file URI, depending on API level.
 * Recommended takes a title and one equally weighted ImageRecommended cell per entry, with text
 * sizes derived from the screen width. Each cell's click calls openGP.
 */
package garbedex.drawings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import coil.compose.SubcomposeAsyncImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import garbedex.drawings.network.dto.Recommended

/**
 * Holds only a companion object, so callers use these helpers as Utilities.clickButtonShare(...)
 * or Utilities.openGP(...) without creating an instance.
 */
class Utilities {
    companion object {

        /**
         * Builds a JPEG from the drawable, writes it to a file named with the current millisecond
         * timestamp, and starts a share intent for it. If creating or writing the file throws
         * IOException, the stack trace is printed and no intent is sent.
         */
        fun clickButtonShare(context: Context, drawable: Drawable) {
            val bytes = ByteArrayOutputStream()
            val bitmap: Bitmap = drawable.toBitmap()
            // Draw onto a white background so transparent areas don't turn black in the JPEG
            val newBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config!!)
            newBitmap.eraseColor(android.graphics.Color.WHITE)
            val canvas = Canvas(newBitmap)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            // Quality 100 is the highest JPEG setting; the bytes stay in memory until the
            // destination file exists.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            // From API 24 the file goes in the app-specific Pictures directory, which FileProvider
            // can expose. Below API 24 it goes in the root of shared external storage.
            val destination: File = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File(
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "image_${System.currentTimeMillis()}.jpg"
                )
            } else {
                File(
                    Environment.getExternalStorageDirectory()
                        .toString() + File.separator + "image_${System.currentTimeMillis()}.jpg"
                )
            }
            try {
                destination.createNewFile()
                // use closes the stream even when write throws; that IOException is also caught
                // below.
                FileOutputStream(destination).use { it.write(bytes.toByteArray()) }
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/jpeg"
            val path: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context, context.packageName + ".provider", destination)
            } else {
                Uri.fromFile(destination)
            }
            // Lets the receiving app read the content URI without holding its own storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(Intent.EXTRA_STREAM, path)
            context.startActivity(intent)
        }

        @Composable
        fun Recommended(listRecommended: List<Recommended>, margin: Dp, screenWidth: Int) {
            val moreFontSize = (screenWidth / 18)
            val fontSize = (screenWidth / 24)
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = stringResource(R.string.more_app),
                    modifier = Modifier.fillMaxWidth(),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = moreFontSize.sp,
                        shadow = Shadow(
                            color = Color.Black,
                            offset = Offset(1f, 2f),
                            blurRadius = 4f
                        ),
                        textAlign = TextAlign.Center)
                    )

                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 8.dp, top = margin, end = 8.dp, bottom = 0.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) on each cell splits the row width equally, so three entries each
                    // take a third.
                    for (recommended in listRecommended) {
                        ImageRecommended(
                            recommended, Modifier.weight(1f),
                            fontSize
                        )
                    }
                }
            }
        }

        /**
         * Draws one recommended app as a square image above its centered description; the whole
         * column is the tap target.
         */
        @Composable
        private fun ImageRecommended(
            recommended: Recommended,
            modifier: Modifier,
            fontSize: Int
        ) {
            val context = LocalContext.current
            // Square image at 90% of the cell width, shared by both image branches.
            val image = Modifier
                .fillMaxWidth(0.9f)
                .aspectRatio(1f)


            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = modifier
                    .clickable {
                        // appLink is used as the store package id.
                        openGP(context, recommended.appLink)
                    }
            ) {
                // A String imageName is a file name loaded from the server's img/ path, with a
                // spinner while loading. Otherwise it is cast to Int, so any other value must be a
                // drawable resource id.
                if (recommended.imageName is String) {
                    SubcomposeAsyncImage(
                        model = "${Constants.SERVER_ADDRESS_RECOMMENDED}img/${recommended.imageName}",
                        contentDescription = null, modifier = image,
                        loading = { CircularProgressIndicator() }
                    )
                } else {
                    Image(
                        painter = painterResource(recommended.imageName as Int),
                        contentDescription = null,
                        modifier = image
                    )
                }
                Text(
                    text = recommended.description,
                    modifier = Modifier
                        .fillMaxWidth(0.95f)
                        .padding(start = 0.dp, top = 2.dp, end = 0.dp, bottom = 0.dp),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = fontSize.sp,
                        shadow = Shadow(
                            color = Color.Black,
                            offset = Offset(1f, 2f),
                            blurRadius = 4f
                        ),
                        textAlign = TextAlign.Center
                    ),
                    textAlign = TextAlign.Center
                )
            }
        }

        fun openGP(context: Context, packageName: String) {
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (ane: ActivityNotFoundException) {
                // This fallback is not wrapped in a try, so its ActivityNotFoundException would
                // reach the caller.
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
        }
    }
}
