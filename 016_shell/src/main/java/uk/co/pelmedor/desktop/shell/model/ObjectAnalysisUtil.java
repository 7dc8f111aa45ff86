package uk.co.pelmedor.desktop.shell.model;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javafx.util.Callback;

import org.jetbrains.annotations.NotNull;

import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * Utility class for analysing and formatting object properties, fields, types, and descriptions in Java.
 *
 */
public class ObjectAnalysisUtil {

    public static final String ACCESS_DENIED = "Access Denied";

    /**
     * Private constructor to prevent instantiation.
     */
    private ObjectAnalysisUtil() {

    }

    /**
     * Retrieves detailed information about an object, including its properties and fields.
     *
     * @param obj The object to analyse.
     * @return An {@link ObjectInfo} instance containing the object's details, or {@code null} if the object is {@code null}.
     */
    public static ObjectInfo getObjectInfo(Object obj) {

        // A null object yields no ObjectInfo at all, rather than an empty one, so callers must
        // check for null.
        if (obj == null) {
            return null;
        }

        Class<?> objClass = obj.getClass();

        ObjectInfo objectInfo = new ObjectInfo();

        objectInfo.setValue(obj);

        objectInfo.setSimpleName(objClass.getSimpleName());
        objectInfo.setCanonicalName(objClass.getCanonicalName());

        // Collections, maps and arrays are listed by element, not by field, so their internal
        // fields (such as an ArrayList's backing array) are never shown.
        if (TypeUtil.isCollectionMapArrayType(obj)) {
            objectInfo.setProperties(handleCollectionArrayMap(obj));
        }
        else {
            objectInfo.setProperties(handleFields(obj, objClass));
        }

        return objectInfo;

    }

    @NotNull
    private static List<PropertyInfo> handleFields(Object obj, Class<?> objClass) {

        List<PropertyInfo> properties = new ArrayList<>();

        // getDeclaredFields returns only fields declared on this exact class. Inherited fields are
        // not listed, while static fields are listed alongside instance fields.
        Field[] fields = objClass.getDeclaredFields();

        for (Field field : fields) {

            PropertyInfo propertyInfo = new PropertyInfo();

            propertyInfo.setVariableName(UIUtil.camelCaseToNaturalCase(field.getName()));
            propertyInfo.setType(field.getType());
            propertyInfo.setConstant(Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers()));

            try {

                // setAccessible can throw InaccessibleObjectException for classes in modules that
                // do not open their package. It is caught below with IllegalAccessException, so
                // one blocked field does not abort the whole listing.
                field.setAccessible(true);
                Object value = field.get(obj);
                propertyInfo.setValue(value);

            }
            catch (IllegalAccessException | InaccessibleObjectException e) {

                // This marker string becomes the field's value. canAccessComplexObject later
                // compares against it to stop drilling into the field.
                propertyInfo.setValue(ACCESS_DENIED);

            }

            properties.add(propertyInfo);

        }

        return properties;
    }

    /**
     * Returns a formatted string representation of an object, with optional abbreviation.
     *
     * @param obj         The object to format.
     * @param abbreviated Whether the output should be abbreviated.
     * @return A formatted string representation of the object.
     */
    public static String getFormattedString(Object obj, boolean abbreviated) {
        if (obj == null) {
            return "---";
        }

        // Arrays are tested first because they are neither Collections nor Maps, and Array.get
        // boxes primitive elements.
        if (obj.getClass().isArray()) {
            return formatCollection(Array.getLength(obj), i -> Array.get(obj, i), abbreviated);
        }

        if (obj instanceof Collection<?> collection) {
            int size = collection.size();
            // The collection is copied into a list so that elements can be fetched by index. Sets
            // and queues have no get(int).
            ArrayList<?> list = new ArrayList<>(collection);
            return formatCollection(size, list::get, abbreviated);
        }

        if (obj instanceof Map<?, ?> map) {
            // Each entry is formatted as a Map.Entry object, so it goes through
            // getFormattedDescription rather than being appended directly.
            List<?> entries = new ArrayList<>(map.entrySet());
            return formatCollection(entries.size(), entries::get, abbreviated);
        }

        // This check runs after the container checks, so only a bare Boolean becomes "Yes" or
        // "No"; a Boolean inside a list prints as true or false.
        if (TypeUtil.isBooleanType(obj)) {
            return ((Boolean) obj) ? "Yes" : "No";
        }

        return getFormattedDescription(obj, abbreviated);
    }

    /**
     * Returns a formatted string representation of an object, with abbreviation applied by default.
     *
     * @param obj The object to format.
     * @return A formatted string representation of the object.
     */
    public static String getFormattedString(Object obj) {
        return getFormattedString(obj, true);
    }

    /**
     * Formats a collection (or array) for display.
     *
     * @param size        The size of the collection.
     * @param fetcher     A callback to fetch an element at a given index.
     * @param abbreviated Whether the output should be abbreviated.
     * @return A formatted string representation of the collection.
     */
    private static String formatCollection(int size, Callback<Integer, Object> fetcher, boolean abbreviated) {
        StringBuilder sb = new StringBuilder("[");

        int displayLimit;

        if (abbreviated) {
            // Abbreviated output shows at most 5 elements. For example, with 7 elements it shows
            // "[e0, e1, e2, e3, e4 ...]".
            displayLimit = Math.min(size, 5);
        }
        else {
            displayLimit = size;
        }

        for (int i = 0; i < displayLimit; i++) {

            Object element = fetcher.call(i);

            if (TypeUtil.isBasicType(element) || TypeUtil.isCommonType(element)) {
                sb.append(element);
            }
            else {
                sb.append(getFormattedDescription(element, abbreviated));
            }

            // A separator goes only between elements, never after the last one. Full output puts
            // each element on its own line.
            if (i < displayLimit - 1) {
                if (abbreviated) {
                    sb.append(", ");
                }
                else {
                    sb.append(",\n");
                }
            }
        }

        if (abbreviated && size > 5) {
            sb.append(" ...");
        }

        sb.append("]");
        return sb.toString();
    }


    /**
     * Provides a description of an object, either via its {@code toString()} method or fallback to class name.
     *
     * @param element     The object to describe.
     * @param abbreviated Whether the description should be abbreviated.
     * @return A descriptive string for the object.
     */
    private static String getFormattedDescription(Object element, boolean abbreviated) {
        if (element == null) {
            return "Unknown";
        }

        try {
            // getMethod always finds the public toString, at least the one on Object, so the check
            // is whether the declaring class is something other than Object.
            boolean isToStringOverridden = !element.getClass().getMethod("toString").getDeclaringClass().equals(Object.class);

            if (isToStringOverridden) {
                return element.toString();
            }

            // A simple name has no dots, so formatClassName returns it unchanged. Only the
            // full-name branch gets its package abbreviated.
            return abbreviated
                    ? formatClassName(element.getClass().getSimpleName())
                    : formatClassName(element.getClass().getName());

        }
        catch (NoSuchMethodException e) {
            return "Error in method detection";
        }
    }

    /**
     * Abbreviates a fully qualified class name by condensing the package name.
     *
     * @param fullClassName The fully qualified class name.
     * @return An abbreviated version of the class name.
     */
    public static String formatClassName(String fullClassName) {

        if (fullClassName == null) {
            return "null";
        }

        // For example, "java.util.ArrayList" splits at the last dot into "java.util" and
        // "ArrayList", and the result is "j.u.ArrayList".
        int lastDotIndex = fullClassName.lastIndexOf('.');

        if (lastDotIndex == -1) {
            return fullClassName;
        }

        String packageName = fullClassName.substring(0, lastDotIndex);

        String className = fullClassName.substring(lastDotIndex + 1);

        String[] packageParts = packageName.split("\\.");

        StringBuilder abbreviatedPackageName = new StringBuilder();

        for (String part : packageParts) {
            // Empty segments, such as those from "a..B", are skipped so no stray dots appear.
            if (!part.isEmpty()) {
                abbreviatedPackageName.append(part.charAt(0)).append('.');
            }
        }

        return abbreviatedPackageName + className;
    }

    /**
     * Determines whether a complex object can be accessed based on its type.
     *
     * @param obj The object to check.
     * @return {@code true} if the object can be accessed, {@code false} otherwise.
     */
    public static boolean canAccessComplexObject(Object obj) {

        if (obj == null) {
            return false;
        }

        // Any value equal to the ACCESS_DENIED string is treated as not drillable, the same as
        // null.
        if (ACCESS_DENIED.equals(obj)) {
            return false;
        }

        // Basic and common types are shown as values. Everything else, including collections,
        // counts as a complex object that can be opened.
        return !TypeUtil.isBasicType(obj) && !TypeUtil.isCommonType(obj);
    }

    /**
     * Processes collections, arrays, or maps and returns a list of {@link PropertyInfo} representing their elements.
     *
     * @param obj The collection, array, or map to process.
     * @return A list of {@link PropertyInfo} objects representing the elements.
     */
    private static List<PropertyInfo> handleCollectionArrayMap(Object obj) {
        List<PropertyInfo> properties = new ArrayList<>();

        if (obj instanceof Collection<?> collection) {
            int index = 1;
            for (Object item : collection) {
                properties.add(new PropertyInfo("# " + index++, item == null ? Null.class : item.getClass(), item));
            }
        }
        else if (obj.getClass().isArray()) {
            int length = Array.getLength(obj);
            for (int i = 0; i < length; i++) {
                Object item = Array.get(obj, i);
                properties.add(new PropertyInfo("# " + (i + 1), item == null ? Null.class : item.getClass(), item));
            }
        }
        else if (obj instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object item = entry.getValue();
                properties.add(new PropertyInfo(
                        String.valueOf(entry.getKey()),
                        item == null ? Null.class : item.getClass(),
                        entry.getValue()
                ));
            }
        }

        return properties;
    }

}
