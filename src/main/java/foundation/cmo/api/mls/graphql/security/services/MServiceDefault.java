/*
 * Base helpers for services: finding a repository entity by a finder-method name and passing it
 * with a target object to CopyFieldsUtils.copyAtoB, message lookup for error text, reading the
 * authenticated MUser, and reactive publishing. cloneObject relies on getField, which relies on
 * getAllFields, and getString feeds assertNotTrue. Subscriber sinks sit in one registry per
 * instance and are shared across calls.
 */
package foundation.cmo.api.mls.graphql.security.services;

import foundation.cmo.api.mls.graphql.security.dto.MUser;
import foundation.cmo.api.mls.graphql.security.dto.MUserDetails;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import org.reactivestreams.Publisher;
import org.springframework.context.MessageSource;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

import reactor.core.publisher.Flux;
import reactor.core.publisher.FluxSink;

public class MServiceDefault {

    protected <T> void cloneObject(final String jpaMethod, Object repository, T value) {
        try {
            // Derives the field name from the finder name. For example, "findByEmail" becomes
            // "ByEmail", then "Email" because every "By" is removed, then "email". A name without
            // "By" makes substring throw, and the catch below reports it.
            String fieldName = jpaMethod.substring(jpaMethod.indexOf("By"));
            fieldName = fieldName.replace("By", "");
            fieldName = fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1);
            final Field field = getField(fieldName, value);
            Object obj = field.get(value);
            // A null key leaves value untouched, since there is nothing to look up.
            if (Objects.isNull(obj)) {
                return;
            }
            final Class<?> repositoryType = repository.getClass();
            final Method method = CopyFieldsUtils.getMethod(repositoryType, jpaMethod);
            method.setAccessible(true);
            obj = method.invoke(repository, obj);
            // Finders returning Optional are unwrapped, and an empty Optional copies nothing.
            if (obj instanceof Optional) {
                final Optional<?> optional = (Optional<?>) obj;
                if (optional.isPresent()) {
                    CopyFieldsUtils.copyAtoB(optional.get(), value);
                }
            } else {
                CopyFieldsUtils.copyAtoB(obj, value);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches case-insensitively and returns the first hit in getAllFields order, so a subclass
     * field shadows a superclass field with the same name. Returns null when nothing matches.
     */
    protected <T> Field getField(String name, T value) {
        try {
            for (final Field field : getAllFields(value)) {
                if (!name.equalsIgnoreCase(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                return field;
            }
            return null;
        } catch (final Exception e) {
            return null;
        }
    }

    protected List<Field> getAllFields(final Object value) {
        try {
            final List<Field> list = new ArrayList<>();
            // Walks from the runtime class up to Object. At each level getFields also returns
            // inherited public fields, so the list can hold duplicates.
            Class<?> type = value.getClass();
            list.addAll(Arrays.asList(type.getFields()));
            list.addAll(Arrays.asList(type.getDeclaredFields()));
            while (Objects.nonNull(type.getSuperclass())) {
                type = type.getSuperclass();
                list.addAll(Arrays.asList(type.getFields()));
                list.addAll(Arrays.asList(type.getDeclaredFields()));
            }
            return list;
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * Throws when the expression is true, with the message key resolved through getString.
     */
    protected void assertNotTrue(boolean expression, String message, Object... args) throws Exception {
        if (expression) {
            message = getString(message, args);
            throw new Exception(message);
        }
    }

    public String getString(final String pattern, final Object... args) {
        try {
            // Always looks up the pt-BR locale, and an unknown key or any lookup failure returns
            // the raw pattern.
            return messageSource().getMessage(pattern, args, Locale.forLanguageTag("pt-BR"));
        } catch (final Exception e) {
            return pattern;
        }
    }

    MessageSource messageSource() {
        // Builds a new source on each call, reading the messages/message bundles from the
        // classpath.
        final ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
        messageSource.setBasenames("messages/message");
        return messageSource;
    }

    private String makeId(final Class<?> type, final Object key) {
        // For example, MUser with key 5 gives "MUser-5".
        return String.format("%s-%s", type.getSimpleName(), key);
    }

    protected MUser getUser() {
        try {
            final SecurityContext context = SecurityContextHolder.getContext();
            // With no authentication, or a principal of another type, this line throws and the
            // method returns null.
            final MUserDetails userDetails = (MUserDetails) context.getAuthentication().getPrincipal();
            return userDetails.getUser();
        } catch (final Exception e) {
            return null;
        }
    }

    protected Exception getException(String message) {
        return new Exception(message);
    }

    /**
     * Maps each id to the sinks currently subscribed under it.
     */
    private final MMultiRegitry<String, FluxSink<?>> subscribers = new MMultiRegitry<>();

    protected <T> Publisher<T> publish(final Class<T> type, final String id, final T defaultValue) {
        // Each subscriber's sink is registered under id, removed when disposed, and first receives
        // defaultValue. Items not yet delivered are buffered.
        return Flux.create(subs
            -> subscribers.add(id, subs
                .onDispose(()
                    -> subscribers.remove(id, subs))
                .next(defaultValue)), FluxSink.OverflowStrategy.BUFFER);
    }

}
