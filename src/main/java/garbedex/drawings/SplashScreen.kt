/*
 * Shows the app icon centred on screen and grows it from nothing to 0.7 scale with an overshooting
 * ease. It holds the icon briefly, then navigates to the list screen and removes itself from the
 * back stack. The only state is the remembered scale value, which the animation coroutine drives
 * and the image reads on each frame.
 */
package garbedex.drawings

import android.view.animation.OvershootInterpolator
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.navigation.NavController
import kotlinx.coroutines.delay

class SplashScreen {

    @Composable
    fun Content(navController: NavController) {
        // remember keeps one Animatable across recompositions, so reading scale.value every frame
        // does not reset it to 0.
        val scale = remember { Animatable(0f) }

        // The constant key launches this coroutine once per entry into composition. If the screen
        // leaves composition first, the coroutine is cancelled and navigate never runs.
        LaunchedEffect(key1 = true) {
            // Анимация появления с эффектом отскока
            scale.animateTo(
                targetValue = 0.7f,
                animationSpec = tween(
                    durationMillis = 800,
                    easing = { OvershootInterpolator(4f).getInterpolation(it) }
                )
            )
            // animateTo suspends until its 800 ms tween ends, so navigation happens about 1.6 s
            // after start. OvershootInterpolator(4f) briefly pushes the scale past 0.7 before
            // settling.
            delay(800L) // Пауза перед переходом

            // Переход на главный экран
            navController.navigate("list_screen") {
                // inclusive also pops splash_screen itself, so Back from the list does not return
                // to the splash.
                popUpTo("splash_screen") { inclusive = true }
            }
        }

        // scale changes only drawing, not layout, so the icon grows from the centre of its fixed
        // box, and Fit keeps its aspect ratio.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Логотип
            Image(
                painter = painterResource(id = R.drawable.icon),
                contentDescription = "Logo",
                modifier = Modifier
                    .fillMaxSize(0.4f) // Занимает 40% от размера родителя
                    .scale(scale.value), // Применяем анимацию масштабирования
                contentScale = ContentScale.Fit
            )
        }
    }
}
