/*
 * Makes Gson reject Kotlin objects whose non-null properties came out null, which Gson allows
 * because it fills fields without running constructors. The wrapper reads with the next adapter in
 * line, then checks every property by reflection.
 */
package com.symerex.common.data.models

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import kotlin.jvm.internal.Reflection
import kotlin.reflect.full.memberProperties

class NullableTypeAdapterFactory : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val delegateAdapter = gson.getDelegateAdapter(this, type)
        // Only Kotlin classes are checked for non-nullable properties
        if (type.rawType.declaredAnnotations.none { it.annotationClass.qualifiedName == "kotlin.Metadata" }) {
            // Returning null tells Gson to fall through to the next factory for Java types.
            return null;
        }
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) {
                delegateAdapter.write(out, value)
            }

            override fun read(input: JsonReader): T {
                val parsed = delegateAdapter.read(input)
                parsed?.let {
                    // For class R(val id: String), the body {} leaves id null and the read throws,
                    // naming the property; a JSON null body returns null without checks.
                    Reflection.createKotlinClass(type.rawType).memberProperties.forEach { property ->
                        if (!property.returnType.isMarkedNullable && property.get(parsed) == null) {
                            throw JsonParseException("${property.name} Non-nullable fakat null gönderilmeye çalışıyor ya da bu alan eklenmemiş.")
                        }
                    }
                }
                return parsed
            }
        }
    }
}
