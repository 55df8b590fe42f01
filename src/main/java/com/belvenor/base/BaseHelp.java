package com.belvenor.base;

/**
 * Base of the SDK managers: finds a plugin by its class name.
 */
public class BaseHelp {

    /**
     * A new instance of the named class made through its no-argument constructor, or null when
     * the class is missing or cannot be made.
     */
    public Object getInstanceByClassName(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogUtil.i("no plugin " + className + ": " + e);
            return null;
        }
    }
}
