package sms.framework.jdbc;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase para la generación de querys SQL de update a partir de un bean
 * <p/>
 * @param <T> Tipo del bean a partir del cual se genera la SQL
 */
public class SqlUpdateQueryGenerator<T> extends SqlQueryGeneratorBase<T> {

    private static final Log LOGGER = LogFactory.getLog(SqlUpdateQueryGenerator.class);
    private static final String UPDATE_SET_CLAUSE = "setClause";
    private static final String SET = "SET ";
    private static final String COMA = ",";
    private Boolean separator;

    public SqlUpdateQueryGenerator(T o, String queryBase) {
        super(o, queryBase);
    }

    public String getQuery() {
        // Fills {setClause}, e.g. UPDATE T {setClause} WHERE ID = :id, with nombre and estado
        // filled, gives UPDATE T SET NOMBRE= :nombre, ESTADO= :estado.
        separator = null;
        return replaceArg(queryBase, UPDATE_SET_CLAUSE, getUpdateQuery(entity, entity.getClass()));
    }

    public Map<String, Object> getArgs() {
        return getArgsFieldsFilled(entity, entity.getClass());
    }

    private String getUpdateQuery(T o, Class clase) {
        StringBuilder result = new StringBuilder();

        // Superclass columns come first in the SET list.
        if (clase.getSuperclass() != Object.class) {
            result.append(getUpdateQuery(o, clase.getSuperclass()));
        }

        Field[] fieldlist = clase.getDeclaredFields();

        for (Field field : fieldlist) {
            if (hasAnnotationMetaData(field) && hasContent(o, field, clase)) {
                ColumnMetaData columnMetaData = field.getAnnotation(ColumnMetaData.class);
                result.append(addUpdateSql(o, columnMetaData.name(), field));
            }
        }
        return result.toString();
    }

    private String addUpdateSql(T o, String columnName, Field field) {
        StringBuilder result = new StringBuilder();

        result.append(getSeparator());
        result.append(new StringBuilder(columnName).append("= :").append(getParamName(o, field.getName())).toString());

        return result.toString();
    }

    private String getSeparator() {
        // The first fragment gets SET unless the base already contains SET; later fragments get a
        // comma. getQuery resets the flag, so a repeated call gives the same SQL.
        if (separator == null && !queryBase.toUpperCase().contains(SET)) {
            separator = Boolean.TRUE;
            return SET;
        } else {
            return COMA + " ";
        }
    }
}
