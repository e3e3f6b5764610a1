/*
 * Builds the WHERE part of a query and its named-parameter map from a bean. getQuery walks the
 * class chain from the top superclass down, adding one condition for each ColumnMetaData field
 * that has content and is not ignored, then one for each added Restriction. It puts the result in
 * place of {whereClause} in the base query, applies the extra SQL, and erases any {name}
 * placeholders left over. getArgs builds the matching map keyed by field name, so each :name has a
 * value.
 */
package sms.framework.jdbc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase para la generación de querys SQL de select a partir de un bean
 * <p/>
 * @param <T> Tipo del bean a partir del cual se genera la SQL
 */
public class SqlWhereQueryGenerator<T> extends SqlQueryGeneratorBase<T> {

    private static final Log LOGGER = LogFactory.getLog(SqlWhereQueryGenerator.class);
    private static final String WHERE_CLAUSE = "whereClause";
    private static final String WHERE = "WHERE ";
    private static final String AND = "AND";
    private List<Restriction> restrictions = new ArrayList<Restriction>();
    /**
     * Null until a getQuery call writes its first fragment, then TRUE, so every later fragment
     * starts with AND.
     */
    private Boolean separator;

    public SqlWhereQueryGenerator(T o, String queryBase) {
        super(o, queryBase);
    }

    public String getQuery() {
        separator = null;
        String whereClause = new StringBuilder(getQuery(entity, entity.getClass()))
                .append(getQueryExtraRestrictions(entity, entity.getClass())).toString();
        String result = replaceArg(queryBase, WHERE_CLAUSE, whereClause);
        result = replaceExtraSql(result);
        // Runs after replaceExtraSql, so placeholders that have an extra SQL entry are filled
        // first and other {name} markers made of letters and digits are then dropped.
        result = removeExtraArgs(result);
        return result;
    }

    private String getQuery(T o, Class clase) {
        StringBuilder result = new StringBuilder();

        if (clase.getSuperclass() != Object.class) {
            result.append(getQuery(o, clase.getSuperclass()));
        }

        Field[] fieldlist = clase.getDeclaredFields();
        for (Field field : fieldlist) {
            if (hasAnnotationMetaData(field) && hasContent(o, field, clase) && !isFieldToIgnore(field.getName())) {
                ColumnMetaData columnMetaData = field.getAnnotation(ColumnMetaData.class);
                result.append(addRestrictionSql(o, columnMetaData.name(), field, columnMetaData.operatorType()));
            }
        }
        return result.toString();
    }

    public Map<String, Object> getArgs() {

        Map<String, Object> result = new HashMap<String, Object>();

        result.putAll(getArgsFieldsFilled(entity, entity.getClass()));
        // Added after the bean's args and under the same field-name key, so a restriction on a
        // field the bean also fills replaces its value, while that :name appears twice in the SQL.
        result.putAll(getArgsExtraRestrictions(entity, entity.getClass()));

        return result;
    }

    /**
     * Anade una nueva restriccion basada en un nombre de field y un operador de busqueda
     */
    public void addRestriction(String fieldName, OperatorType operatorType, Object value) {
        if (fieldName == null || operatorType == null || value == null) {
            throw new IllegalArgumentException("Los argumenos no pueden ser nulos");
        }
        restrictions.add(new Restriction(fieldName, operatorType, value));
    }

    private String addRestrictionSql(T o, String fieldSql, Field field, OperatorType fieldSearchPolicy) {
        StringBuilder result = new StringBuilder();

        result.append(getSeparator());
        result.append(fieldSql);
        result.append(fieldSearchPolicy.getOperator());
        // Example: LIKE on field nombre gives " LIKE :nombre" and IN gives " IN (:nombre)". The %
        // wrapping for LIKE goes onto the value in getArgValue, not into the SQL.
        result.append(new StringBuilder(fieldSearchPolicy.getLeftSideOperator()).append(":").append(getParamName(o, field.getName())).append(fieldSearchPolicy.getRightSideOperator()).toString());

        return result.toString();
    }

    private String getQueryExtraRestrictions(T o, Class clase) {
        StringBuilder result = new StringBuilder();

        for (Restriction restriction : restrictions) {
            // The field may be declared on the runtime class or a superclass and must carry
            // ColumnMetaData.
            Field field = getFieldByName(restriction.getFieldName(), clase);
            result.append(addRestrictionSql(o, field.getAnnotation(ColumnMetaData.class).name(), field, restriction.getSearchPolicy()));

        }

        return result.toString();

    }

    private Map<String, Object> getArgsExtraRestrictions(T o, Class clase) {
        Map<String, Object> result = new HashMap<String, Object>();

        for (Restriction restriction : restrictions) {
            result.put(getParamName(o, restriction.getFieldName()),
                    getArgValue(o, restriction.getSearchPolicy(), restriction.getValue()));

        }

        return result;
    }

    private Field getFieldByName(String fieldName, Class clase) {
        try {
            // getDeclaredField sees every access level but only one class, so a miss climbs to the
            // superclass. At Object the superclass is null and the lookup ends in
            // IllegalStateException.
            return clase.getDeclaredField(fieldName);
        } catch (Exception e) {
            if (clase.getSuperclass() != null) {
                return getFieldByName(fieldName, clase.getSuperclass());
            }
            throw new IllegalStateException("Error recuperando fields", e);
        }
    }

    private String getSeparator() {
        // The first fragment gets WHERE unless the base already has WHERE; later fragments get
        // AND. getQuery resets the flag, so a repeated call gives the same SQL.
        if (separator == null && !queryBase.toUpperCase().contains(WHERE)) {
            separator = Boolean.TRUE;
            return WHERE;
        } else {
            // WHERE already ends in a space and AND is padded on both sides, so fragments join as
            // "WHERE A=:a AND B=:b".
            return " " + AND + " ";
        }
    }
}
