package com.soldador.support.util;

public class StUtilClass {
    /**
     * Compare 2 classes if the object are the same
     */
    public static boolean isSame(Class aCompareTo, Class aOther) {
        boolean recreationRecommended = false;

        if (aCompareTo != null && aOther != null) {
            recreationRecommended = aCompareTo.equals(aOther);
        }

        return recreationRecommended;
    }

    /**
     * Cast an object to the expected class, or return null if it isn't an instance of it
     */
    public static <T, C extends Class> T castSafe(Object aObject, C aTClass) {
        T returnedObject = null;
        if(
                (aObject != null) &&
                (aTClass.isInstance(aObject))
                ) {
            returnedObject = (T) aObject;
        }
        return returnedObject;
    }
}
