package sms.framework.jdbc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata de mapeo de atributos a columnas para la construccion de las Queries
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnMetaData {
    // SQL column written into the generated fragment; the named parameter takes the Java field
    // name instead.
    String name();
    OperatorType operatorType() default OperatorType.EQUALS;
}
