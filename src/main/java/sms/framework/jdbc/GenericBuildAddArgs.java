/*
 * Builds a map from field name to value for the non-null fields declared directly on a bean's
 * runtime class, read by reflection, with superclass fields left out.
 */
package sms.framework.jdbc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.ReflectionUtils;

/**
 * Clase para la creacion del map de parametros a partir de los fields no nulos del bean
 */
public class GenericBuildAddArgs<T> {


    private static final Integer PROTECTED_FIELD = Modifier.PROTECTED;
    private static final Integer PRIVATE_FIELD = Modifier.PRIVATE;

    public static <T> Map<String, Object> build(T o) {
        Map<String, Object> result = new HashMap<String, Object>();
        Object contenidoField;


        for (Field field : o.getClass().getDeclaredFields()) {
            // This is an equality test, not a bit test, so only fields that are exactly private or
            // exactly protected are read; private final gives 18, not 2, and is skipped.
            if (field.getModifiers() == PROTECTED_FIELD || field.getModifiers() == PRIVATE_FIELD) {

                field.setAccessible(true);

                contenidoField = ReflectionUtils.getField(field, o);

                if (contenidoField != null) {
                    result.put(field.getName(), contenidoField);
                }

                field.setAccessible(false);
            }
        }

        return result;
    }
}
