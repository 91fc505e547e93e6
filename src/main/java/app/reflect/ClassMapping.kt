/*
 * Gives the object class for a Kotlin class, so callers that need a reference type get one even
 * for int or void. For example, Int::class yields java.lang.Integer, and String::class yields
 * String itself.
 */
@file:JvmName("ClassMapping")

package app.reflect

import kotlin.reflect.KClass

// Maps a primitive class to its boxed counterpart; other classes are returned unchanged.
@Suppress("UNCHECKED_CAST")
fun <T : Any> boxedClassOf(kclass: KClass<T>): Class<T> {
    // For Int::class, kclass.java is the primitive int class, which is why the primitive check
    // below is needed.
    val cls = kclass.java
    if (!cls.isPrimitive) {
        return cls
    } else {
        // Primitive class names are the Java keywords; void maps to java.lang.Void, and an
        // unmatched name returns the class unchanged.
        return when (cls.name) {
            "void" -> Void::class.javaObjectType
            "boolean" -> Boolean::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "double" -> Double::class.javaObjectType
            else -> cls
        } as Class<T>
    }
}
