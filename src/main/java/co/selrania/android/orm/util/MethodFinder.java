/*
 * Finds public accessor methods by reflection from a property name written in snake_case or
 * camelCase. findGetter tries a get name, then an is name, then the bare name if it already starts
 * with "is"; findSetter looks for a set name that takes the given parameter type. Both rely on
 * findMethod, and both build their method names with toCamelCase.
 */
package co.selrania.android.orm.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.Locale;

public class MethodFinder {

    @Nullable
    public static Method findGetter(@NonNull Class<?> clazz, @NonNull Class<?> returnType, @NonNull String name) {
        // For example, "first_name" becomes "get_first_name" and then "getFirstName".
        Method out = findMethod(clazz, returnType, getMethodName("get", name));
        if (out != null)
            return out;
        out = findMethod(clazz, returnType, getMethodName("is", name));
        if (out != null)
            return out;

        // A name such as "is_active" is also tried as "isActive" itself, but only after
        // getIsActive and isIsActive have failed.
        if (name.startsWith("is")) {
            out = findMethod(clazz, returnType, getMethodName(name));
            if (out != null)
                return out;
        }

        return null;
    }

    @Nullable
    public static Method findSetter(@NonNull Class<?> clazz, @NonNull Class<?> paramType, @NonNull String name) {
        // The setter's return type is not checked, because null is passed as returnType.
        return findMethod(clazz, null, getMethodName("set", name), paramType);
    }

    @Nullable
    public static Method findMethod(@NonNull Class<?> clazz, @Nullable Class<?> returnType, @NonNull String methodName, @Nullable Class<?>... parameterTypes) {
        try {
            // getMethod finds only public methods, including inherited ones, and the parameter
            // types must match exactly.
            Method method = clazz.getMethod(methodName, parameterTypes);
            // The return type is compared with equals, so boolean.class does not match a method
            // that returns Boolean.
            if (returnType == null || returnType.equals(method.getReturnType())) {
                method.setAccessible(true);
                return method;
            }
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String getMethodName(String name) {
        return toCamelCase(name, Locale.ENGLISH);
    }

    private static String getMethodName(String prefix, String name) {
        return toCamelCase(prefix + "_" + name, Locale.ENGLISH);
    }

    private static String toCamelCase(String s, Locale locale) {
        // Collapsing repeated underscores keeps split from producing empty middle parts, because
        // toProperCase reads the first character of each part.
        while (s.contains("__"))
            s = s.replace("__", "_");
        String[] parts = s.split("_");
        String camelCaseString = "";
        for (String part : parts) {
            // The first part is kept as it is. Each later part has only its first letter
            // upper-cased, using the English locale so the result does not depend on the device
            // locale.
            if (camelCaseString.length() == 0) {
                camelCaseString = part;
            } else {
                camelCaseString = camelCaseString + toProperCase(part, locale);
            }
        }
        return camelCaseString;
    }

    private static String toProperCase(String word, Locale locale) {
        return word.substring(0, 1).toUpperCase(locale) +
                word.substring(1);
    }

}
