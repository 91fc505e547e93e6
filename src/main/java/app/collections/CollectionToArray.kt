/*
 * Copies a collection's elements into an Object array, either a new one or one the caller
 * supplies, by walking the iterator rather than trusting size alone. Both functions size the array
 * from size, grow it by about half again if the iterator yields more, and trim it if it yields
 * fewer. Empty input gives the shared EMPTY_ARRAY, or the supplied array with slot 0 nulled.
 */
package app.collections

import java.util.Arrays

@JvmField
public val EMPTY_ARRAY = arrayOfNulls<Any>(0)
fun Collection<*>.toArray(): Array<Any?> {
    var i = size
    if (0 != i) {
        val itr = iterator()
        if (itr.hasNext()) {
            var r = arrayOfNulls<Any>(i)
            var j = 0
            while (true) {
                r[j++] = itr.next()
                if (j >= r.size) {
                    if (!itr.hasNext()) return r // just fit!
                    // Grows by about 1.5x: with j = 10, (10 * 3 + 1) ushr 1 = 15.
                    var newSize = (j * 3 + 1) ushr 1
                    // newSize can only be <= j if j * 3 + 1 overflowed Int, so the size is capped
                    // at Int.MAX_VALUE - 2.
                    if (newSize <= j) {
                        if (j >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    r = r.copyOf(newSize)
                } else {
                    // The iterator ended early, e.g. size said 5 but only 3 items came, so the
                    // array is copied down to 3.
                    if (!itr.hasNext()) return r.copyOf(j)
                }
            }
        } else {
            return EMPTY_ARRAY
        }
    } else {
        return EMPTY_ARRAY
    }
}
fun Collection<*>.toTypedArray(array: Array<Any?>): Array<Any?> {
    val size = this.size
    if (0 == size) {
        if (array.size > 0) array.set(0, null)
        return array
    }

    val itr = iterator()
    if (!itr.hasNext()) {
        if (array.size > 0) array.set(0, null)
        return array
    }

    // Fills the caller's array if it is large enough; otherwise a new array with the same
    // component type is made through reflection.
    var r = if (size <= array.size) array
    else java.lang.reflect.Array.newInstance(
        array.javaClass.componentType,
        size
    ) as Array<Any?>

    var j = 0
    while (true) {
        r[j++] = itr.next()
        if (j >= r.size) {
            if (!itr.hasNext()) return r
            // Growth factor is 1.5.
            var newSize = (j * 3 + 1) ushr 1
            if (newSize <= j) {
                // rare case of integer overflow
                if (j >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            r = Arrays.copyOf(r, newSize)
        } else {
            if (!itr.hasNext()) return if (r === array) {
                // When the caller's array has spare room, a null goes right after the last element
                // to mark the end.
                array.set(j, null)
                array
            } else Arrays.copyOf(r, j)
        }
    }
}
