/*
 * Tests the coroutine that owns a channel, the send side's close helper, the waiter box's text,
 * the collection array helpers and boxedClassOf. The channel tests use QueueChannel, which records
 * the close cause and refuses elements once closed, so each test can read what reached it. The
 * coroutines start with an empty context, so their blocks run before start returns and results are
 * checked straight after.
 */
package app

import app.channels.ChannelCoroutine
import app.channels.SendChannel
import app.channels.WaiterBox
import app.channels.Channel
import app.channels.ChannelIterator
import app.collections.EMPTY_ARRAY
import app.collections.toArray
import app.collections.toTypedArray
import app.reflect.boxedClassOf
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineStart
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext

/** A caller's channel: a queue that can be closed once. */
class QueueChannel : Channel {
    val items = ArrayDeque<Any?>()
    var closed = false
    var cause: Throwable? = null

    /**
     * The && stops before add once the channel is closed, so a refused element is never queued and
     * false is returned.
     */
    override fun trySend(element: Any?): Any = !closed && items.add(element)
    override fun isClosedForSend() = closed
    override fun invokeOnClose(handler: Function1<*, *>?) {}
    override fun close(cause: Throwable?): Boolean {
        if (closed) return false
        closed = true
        this.cause = cause
        return true
    }
    override suspend fun send(element: Any?): Any = trySend(element)
    override suspend fun receive(): Any? = items.removeFirst()
    override fun cancel(cancellationException: CancellationException?) { close(cancellationException) }
    override fun iterator(): ChannelIterator = object : ChannelIterator {}
    override fun tryReceive(): Any? = items.removeFirstOrNull()
}

class LibraryTest {
    @Test
    fun channelCoroutineThatCompletesClosesItsChannelWithoutCause() {
        val channel = QueueChannel()
        val coroutine = ChannelCoroutine(EmptyCoroutineContext, channel)
        // The empty context has no dispatcher, so the block runs in place. trySend never suspends,
        // so the coroutine completes and closes the channel before start returns.
        coroutine.start(CoroutineStart.DEFAULT, coroutine) {
            assertTrue(isActive)
            trySend("hello")
        }
        assertEquals(listOf("hello"), channel.items.toList())
        assertTrue(channel.closed)
        assertNull(channel.cause)
        assertFalse(coroutine.isActive)
    }

    @Test
    fun failureClosesTheChannelWithItsCauseOrReachesTheHandlerWhenTheChannelRefuses() {
        val handled = mutableListOf<Throwable>()
        val context = CoroutineExceptionHandler { _, e -> handled.add(e) }
        val boom = IllegalStateException("boom")

        val channel = QueueChannel()
        // The first failure finds the channel open, so close accepts boom as its cause and the
        // handler is left unused.
        ChannelCoroutine(context, channel).let { it.start(CoroutineStart.DEFAULT, it) { throw boom } }
        assertSame(boom, channel.cause)
        assertTrue(handled.isEmpty())

        // The same channel is already closed, so close returns false and boom goes to the
        // CoroutineExceptionHandler instead.
        ChannelCoroutine(context, channel).let { it.start(CoroutineStart.DEFAULT, it) { throw boom } }
        assertEquals(listOf(boom), handled)
    }

    @Test
    fun sendChannelDefaultsDropTheCauseUnderMaskBitOneAndRefuseAMarker() {
        val cause = RuntimeException("cause")
        val dropped = QueueChannel()
        // Mask bit 1 replaces the given cause with null, so the channel closes without one. Mask 0
        // passes the cause through, and a non-null last argument is refused with
        // UnsupportedOperationException.
        assertTrue(SendChannel.SendChannelDefaults.close(dropped, cause, 1, null))
        assertTrue(dropped.closed)
        assertNull(dropped.cause)
        val kept = QueueChannel()
        SendChannel.SendChannelDefaults.close(kept, cause, 0, null)
        assertSame(cause, kept.cause)
        val refused = runCatching { SendChannel.SendChannelDefaults.close(QueueChannel(), null, 0, Any()) }
        assertTrue(refused.exceptionOrNull() is UnsupportedOperationException)
    }

    @Test
    fun waiterBoxPrintsItsWaiter() {
        val waiterType = Class.forName("kotlinx.coroutines.Waiter")
        // The proxy answers every Waiter call, toString included, with waiter#1, which WaiterBox
        // embeds in its own text.
        val waiter = Proxy.newProxyInstance(waiterType.classLoader, arrayOf(waiterType)) { _, _, _ -> "waiter#1" }
        assertEquals("WaiterEB(waiter#1)", WaiterBox::class.java.constructors.single().newInstance(waiter).toString())
    }

    @Test
    fun toArrayTrustsTheIteratorOverTheSize() {
        assertArrayEquals(arrayOf(1, 2, 3), (listOf(1, 2, 3) as Collection<*>).toArray())
        assertSame(EMPTY_ARRAY, (emptyList<Int>() as Collection<*>).toArray())
        // Claimed sizes of 2 and 5 both still yield the three elements that the iterator gives.
        for (claimed in listOf(2, 5)) {
            val lying = object : AbstractCollection<Int>() {
                override val size = claimed
                override fun iterator() = listOf(1, 2, 3).iterator()
            }
            assertArrayEquals(arrayOf(1, 2, 3), lying.toArray())
        }
    }

    @Test
    fun toTypedArrayFillsTheCallersArrayOrANewOneOfItsType() {
        val letters: Collection<*> = listOf("a", "b", "c")
        // A String array of length 1 is too short for three elements, so a new array with the
        // String component type comes back.
        val smaller = letters.toTypedArray(arrayOfNulls<String>(1) as Array<Any?>)
        assertEquals(Array<String>::class.java, smaller.javaClass)
        assertArrayEquals(arrayOf("a", "b", "c"), smaller)

        val equal = arrayOfNulls<Any>(3)
        assertSame(equal, letters.toTypedArray(equal))
        assertArrayEquals(arrayOf("a", "b", "c"), equal)

        // With five slots and three elements, the first three slots are filled, index 3 is set to
        // null and index 4 keeps x.
        val larger = arrayOf<Any?>("x", "x", "x", "x", "x")
        assertSame(larger, letters.toTypedArray(larger))
        assertArrayEquals(arrayOf("a", "b", "c", null, "x"), larger)

        val fromEmpty = arrayOf<Any?>("x", "x")
        // An empty list writes only the null at index 0 and leaves index 1 as it was.
        assertArrayEquals(arrayOf(null, "x"), emptyList<String>().toTypedArray(fromEmpty))
    }

    @Test
    fun primitiveClassesMapToTheirBoxedClasses() {
        assertEquals(Integer::class.java, boxedClassOf(Int::class))
        // Void.TYPE is the primitive void class, which maps to java.lang.Void.
        assertEquals(Void::class.java, boxedClassOf(Void.TYPE.kotlin))
        assertEquals(String::class.java, boxedClassOf(String::class))
    }
}
