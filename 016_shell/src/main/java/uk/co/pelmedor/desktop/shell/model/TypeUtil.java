package uk.co.pelmedor.desktop.shell.model;

import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * The {@code TypeUtil} class provides utility methods for working with types in Java.
 * It allows for adding custom type rules, checking if a class matches predefined type rules,
 * and translating class types into readable descriptions.
 *
 * <p>The class includes predefined rules for common data types (basic, collection/map/array, and common types)
 * but also supports adding new rules dynamically.</p>
 *
 */
public class TypeUtil {

    public static final String NUMBER = "Number";
    public static final String YES_NO = "Yes/No";
    public static final String TEXT = "Text";
    /**
     * Maps and arrays are also labelled "Collection", because all three collection, map and array
     * rules use this label.
     */
    public static final String VALUES = "Collection";
    public static final String DATE_TIME = "Date & Time";
    public static final String ENUMERATION = "Enumeration";
    public static final String UNKNOWN_TYPE = "Unknown";

    private TypeUtil() {
    }

    /**
     * A record to store type matching rules and their corresponding description.
     */
    private record TypeRule(Predicate<Class<?>> typeChecker, String typeDescription) {
        public boolean matches(Class<?> clazz) {
            return typeChecker.test(clazz);
        }
    }


    /**
     * These rules test for exact class equality, so they match primitives and their wrappers only.
     * Types such as BigInteger or AtomicInteger fall through to the Number rule in COMMON_RULES.
     */
    private static final List<TypeRule> BASIC_RULES = List.of(
            new TypeRule(c -> c.equals(int.class) || c.equals(Integer.class), NUMBER),
            new TypeRule(c -> c.equals(double.class) || c.equals(Double.class), NUMBER),
            new TypeRule(c -> c.equals(float.class) || c.equals(Float.class), NUMBER),
            new TypeRule(c -> c.equals(long.class) || c.equals(Long.class), NUMBER),
            new TypeRule(c -> c.equals(short.class) || c.equals(Short.class), NUMBER),
            new TypeRule(c -> c.equals(byte.class) || c.equals(Byte.class), NUMBER),
            new TypeRule(c -> c.equals(boolean.class) || c.equals(Boolean.class), YES_NO),
            new TypeRule(c -> c.equals(char.class) || c.equals(Character.class), TEXT)
    );

    private static final List<TypeRule> COLLECTION_MAP_ARRAY_RULES = List.of(
            new TypeRule(Collection.class::isAssignableFrom, VALUES),
            new TypeRule(Map.class::isAssignableFrom, VALUES),
            new TypeRule(Class::isArray, VALUES)
    );

    /**
     * Enum.isAssignableFrom also matches enum constants that have bodies, whose classes are
     * anonymous subclasses of the enum.
     */
    private static final List<TypeRule> COMMON_RULES = List.of(
            new TypeRule(CharSequence.class::isAssignableFrom, TEXT),
            new TypeRule(Number.class::isAssignableFrom, NUMBER),
            new TypeRule(Temporal.class::isAssignableFrom, DATE_TIME),
            new TypeRule(Enum.class::isAssignableFrom, ENUMERATION)
    );

    /**
     * This is a plain ArrayList with no locking. Register rules before translate is called from
     * other threads, because adding while the list is being streamed can throw
     * ConcurrentModificationException.
     */
    private static final List<TypeRule> CUSTOM_RULES = new ArrayList<>();


    /**
     * Translates the given class to a corresponding type description (e.g., "Text", "Number", etc.).
     * <p>
     * The method checks the provided class against a list of predefined rules and returns the description
     * of the matching rule. If no match is found, it falls back to returning the simplified class name.
     * </p>
     *
     * @param c The class to translate into a type description.
     * @return A string representing the type description of the class.
     * <p>
     * If the input class is {@code null} or represents an unknown type, "Unknown" is returned.
     * If no match is found, the simplified class name is formatted as a fallback and returned.
     * </p>
     */
    public static String translate(Class<?> c) {
        // Null.class stands for the type of a null element (see handleCollectionArrayMap), so it
        // maps to "Unknown" instead of "Null".
        if (c == null || c.equals(Null.class)) {
            return UNKNOWN_TYPE;
        }

        // The first matching rule wins, in this order: basic, collection/map/array, common, then
        // custom. A custom rule therefore cannot relabel a type that a built-in rule already
        // matches, such as a String subtype of CharSequence or a List. Rules added later lose to
        // rules added earlier.
        return Stream.of(BASIC_RULES, COLLECTION_MAP_ARRAY_RULES, COMMON_RULES, CUSTOM_RULES)
                .flatMap(List::stream)
                .filter(rule -> rule.matches(c))
                .findFirst()
                .map(TypeRule::typeDescription)
                .orElseGet(() -> UIUtil.camelCaseToNaturalCase(c.getSimpleName()));
    }

    /**
     * Adds a custom type rule to the predefined list of custom rules.
     * <p>
     * The rule is defined by a {@link Predicate} that checks if a class matches the criteria,
     * and a description of the matching type (e.g., "Custom Type").
     * </p>
     *
     * @param typeChecker A predicate to test if a class matches the rule.
     * @param typeDescription A description of the matched type.
     */
    public static void addTypeRule(Predicate<Class<?>> typeChecker, String typeDescription) {
        CUSTOM_RULES.add(new TypeRule(typeChecker, typeDescription));
    }

    /**
     * Adds a custom type rule for a specific class to the predefined list of custom rules.
     * <p>
     * The rule checks if a class is assignable from the given class and provides a description of the type.
     * </p>
     *
     * @param clazz A class that a given type must be assignable from.
     * @param typeDescription A description of the matched type.
     */
    public static void addTypeRule(Class<?> clazz, String typeDescription) {
        // The rule matches the given class and all of its subtypes, not only that exact class.
        CUSTOM_RULES.add(new TypeRule(clazz::isAssignableFrom, typeDescription));
    }

    /**
     * Checks if the given class represents a basic type (e.g., primitive or corresponding wrapper types like Integer, Double).
     *
     * @param c The class to check.
     * @return {@code true} if the class matches any of the basic type rules; {@code false} otherwise.
     */
    public static boolean isBasicType(Class<?> c) {
        return c != null && BASIC_RULES.stream().anyMatch(rule -> rule.matches(c));
    }

    /**
     * Checks if the given object represents a basic type (e.g., primitive or corresponding wrapper types like Integer, Double).
     *
     * @param obj The object to check.
     * @return {@code true} if the object matches any of the basic type rules; {@code false} otherwise.
     */
    public static boolean isBasicType(Object obj) {
        // getClass never returns a primitive class, so for objects only the wrapper half of each
        // basic rule can match.
        return obj != null &&  isBasicType(obj.getClass());
    }

    /**
     * Checks if the given class represents a common type (e.g., String, Number, date-time, enum).
     *
     * @param c The class to check.
     * @return {@code true} if the class matches any of the common type rules; {@code false} otherwise.
     */
    public static boolean isCommonType(Class<?> c) {
        return c != null && COMMON_RULES.stream().anyMatch(rule -> rule.matches(c));
    }

    /**
     * Checks if the given object represents a common type (e.g., String, Number, date-time, enum).
     *
     * @param obj The object to check.
     * @return {@code true} if the object matches any of the common type rules; {@code false} otherwise.
     */
    public static boolean isCommonType(Object obj) {
        return obj != null && isCommonType(obj.getClass());
    }

    /**
     * Checks if the given class is a subclass of {@link Number} or a corresponding primitive type
     * such as Integer, Double, etc.
     *
     * @param c The class to check.
     * @return {@code true} if the class is numeric; {@code false} otherwise.
     */
    public static boolean isNumericType(Class<?> c) {
        // Number.isAssignableFrom already covers the wrapper classes. The set is needed for the
        // primitive classes, which do not extend Number. The set is rebuilt on every call.
        return c != null && (Number.class.isAssignableFrom(c) ||
                Set.of(int.class, double.class, float.class, long.class, short.class, byte.class,
                        Integer.class, Double.class, Float.class, Long.class, Short.class, Byte.class).contains(c));
    }

    /**
     * Checks if the given object is a subclass of {@link Number} or a corresponding primitive type
     * such as Integer, Double, etc.
     *
     * @param obj The object to check.
     * @return {@code true} if the class is numeric; {@code false} otherwise.
     */
    public static boolean isNumericType(Object obj) {
        return obj != null && isNumericType(obj.getClass());
    }

    /**
     * Checks if the given class represents a Boolean type, either as a primitive `boolean` or
     * its wrapper class `Boolean`.
     *
     * @param c The class to check.
     * @return {@code true} if the class is a Boolean type; {@code false} otherwise.
     */
    public static boolean isBooleanType(Class<?> c) {
        // Because this uses equals on the class constants, a null argument returns false without
        // any explicit null check.
        return boolean.class.equals(c) || Boolean.class.equals(c);
    }

    /**
     * Checks if the given object represents a Boolean type, either as a primitive `boolean` or
     * its wrapper class `Boolean`.
     *
     * @param obj The object to check.
     * @return {@code true} if the class is a Boolean type; {@code false} otherwise.
     */
    public static boolean isBooleanType(Object obj) {
        // Only a Boolean instance can match here, since an object's class is never the primitive
        // boolean.
        return obj != null && isBooleanType(obj.getClass());
    }

    /**
     * Checks if the given class is a subclass of {@link CharSequence} or one of the character types
     * (primitive `char` or its wrapper class `Character`).
     *
     * @param c The class to check.
     * @return {@code true} if the class is a text-based type; {@code false} otherwise.
     */
    public static boolean isTextType(Class<?> c) {
        // Unlike COMMON_RULES, this also counts char and Character as text, matching the TEXT
        // label that translate gives them.
        return c != null && (CharSequence.class.isAssignableFrom(c) || char.class.equals(c) || Character.class.equals(c));
    }

    /**
     * Checks if the given object is a subclass of {@link CharSequence} or one of the character types
     * (primitive `char` or its wrapper class `Character`).
     *
     * @param obj The object to check.
     * @return {@code true} if the class is a text-based type; {@code false} otherwise.
     */
    public static boolean isTextType(Object obj) {
        return obj != null && isTextType(obj.getClass());
    }

    /**
     * Checks if the given class is a subclass of {@link Temporal}, used for date and time types.
     *
     * @param c The class to check.
     * @return {@code true} if the class is a date-time type; {@code false} otherwise.
     */
    public static boolean isDateTimeType(Class<?> c) {
        return c != null && Temporal.class.isAssignableFrom(c);
    }

    /**
     * Checks if the given object is a subclass of {@link Temporal}, used for date and time types.
     *
     * @param obj The object to check.
     * @return {@code true} if the class is a date-time type; {@code false} otherwise.
     */
    public static boolean isDateTimeType(Object obj) {
        return obj != null && isDateTimeType(obj.getClass());
    }

    /**
     * Checks if the given class is a subclass of {@link Enum}, representing an enumeration type.
     *
     * @param c The class to check.
     * @return {@code true} if the class is an enumeration type; {@code false} otherwise.
     */
    public static boolean isEnumerationType(Class<?> c) {
        return c != null && Enum.class.isAssignableFrom(c);
    }

    /**
     * Checks if the given object is a subclass of {@link Enum}, representing an enumeration type.
     *
     * @param obj The object to check.
     * @return {@code true} if the class is an enumeration type; {@code false} otherwise.
     */
    public static boolean isEnumerationType(Object obj) {
        return obj != null && isEnumerationType(obj.getClass());
    }

    /**
     * Checks if the given class matches any of the rules for collection, map, or array types.
     *
     * @param c The class to check.
     * @return {@code true} if the class is a collection, map, or array type; {@code false} otherwise.
     */
    public static boolean isCollectionMapArrayType(Class<?> c) {
        // char[] and other primitive arrays match Class::isArray, so they count as collections,
        // not text.
        return c != null && COLLECTION_MAP_ARRAY_RULES.stream().anyMatch(rule -> rule.matches(c));
    }

    /**
     * Checks if the given object matches any of the rules for collection, map, or array types.
     *
     * @param obj The object to check.
     * @return {@code true} if the class is a collection, map, or array type; {@code false} otherwise.
     */
    public static boolean isCollectionMapArrayType(Object obj) {
        return obj != null && isCollectionMapArrayType(obj.getClass());
    }

    /**
     * Checks if the given class represents an unknown type (e.g., {@code null} or {@link Null}.class).
     *
     * @param c The class to check.
     * @return {@code true} if the class is unknown or null; {@code false} otherwise.
     */
    public static boolean isUnknownType(Class<?> c) {
        // This uses the same test as the start of translate, so isUnknownType(c) is true exactly
        // when translate(c) returns UNKNOWN_TYPE through that early check.
        return c == null || c.equals(Null.class);
    }


}
