package nz.co.zenteto.util;

/**
 * Loads a class by its name with the app's class loader.
 */
public class ClassLoaderHelper {

    public static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className, true, ClassLoaderHelper.class.getClassLoader());
    }
}
