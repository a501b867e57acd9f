/*
 * Reflection helpers for copying values between objects. getMethod finds a public method by name
 * alone. copyAtoB copies every instance field value of one object into the same-named field of
 * another, walking both class hierarchies up to Object.
 */
package foundation.cmo.api.mls.graphql.security.services;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CopyFieldsUtils {

    /**
     * Returns the first public method whose name matches, inherited ones included. Parameter types
     * are ignored, so with overloads the choice depends on the order getMethods gives.
     */
    public static Method getMethod(final Class<?> type, final String name) throws NoSuchMethodException {
        for (final Method method : type.getMethods()) {
            if (name.equals(method.getName())) {
                return method;
            }
        }
        throw new NoSuchMethodException(String.format("%s.%s", type.getName(), name));
    }

    public static void copyAtoB(final Object a, final Object b) throws IllegalAccessException {
        final Map<String, Field> targets = new HashMap<>();
        // Gathers target fields from b's class upward; putIfAbsent keeps the subclass field when a
        // superclass declares the same name.
        for (Class<?> type = b.getClass(); Objects.nonNull(type); type = type.getSuperclass()) {
            for (final Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    targets.putIfAbsent(field.getName(), field);
                }
            }
        }
        for (Class<?> type = a.getClass(); Objects.nonNull(type); type = type.getSuperclass()) {
            for (final Field field : type.getDeclaredFields()) {
                final Field target = targets.get(field.getName());
                // Skips static source fields and names b lacks. A same-named field of an
                // incompatible type makes set throw IllegalArgumentException.
                if (Modifier.isStatic(field.getModifiers()) || Objects.isNull(target)) {
                    continue;
                }
                field.setAccessible(true);
                target.setAccessible(true);
                target.set(b, field.get(a));
            }
        }
    }

}
