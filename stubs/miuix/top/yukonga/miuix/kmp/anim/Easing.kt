// Stand-in for the miuix library's animation part: easing curves and the Folme-style spring.
package top.yukonga.miuix.kmp.anim

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import kotlin.math.PI
import kotlin.math.pow

/** Starts slow and speeds up: x^(2 * factor). */
class AccelerateEasing(private val factor: Float = 1f) : Easing {
    override fun transform(fraction: Float): Float = fraction.pow(2 * factor)
}

/** Starts fast and slows down: 1 - (1 - x)^(2 * factor). */
class DecelerateEasing(private val factor: Float = 1f) : Easing {
    override fun transform(fraction: Float): Float = 1f - (1f - fraction).pow(2 * factor)
}

/** A spring given by its damping ratio and its response (period in seconds) for unit mass. */
fun <T> folmeSpring(dampingRatio: Float, response: Float): SpringSpec<T> {
    val omega = 2 * PI.toFloat() / response
    return spring(dampingRatio = dampingRatio, stiffness = omega * omega)
}
