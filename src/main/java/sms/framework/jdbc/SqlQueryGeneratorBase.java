package sms.framework.jdbc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase base para la generacion de querys y map de argumentos a partir de beans
 * Base para las clases que generen la sentencia SQL a partir del bean
 * @param <T> Tipo del bean a partir del que se genera la query
 */
public class SqlQueryGeneratorBase<T> {

    private static final Log LOGGER = LogFactory.getLog(SqlQueryGeneratorBase.class);
    protected T entity;
    protected String queryBase;
    /** Lista de fields del bean que seran ignorados a la hora de construir la query */
    protected List<String> listFieldsToIgnore = new LinkedList<String>();
    protected Map<String, String> extraSql = new HashMap<String, String> ();

    public SqlQueryGeneratorBase() {
    }

    public SqlQueryGeneratorBase(T o, String queryBase) {
        this();
        this.entity = o;
        this.queryBase = queryBase;
    }

    public void addFieldToIgnore (String fieldName) {
        listFieldsToIgnore.add(fieldName);
    }

    public void addExtraSql(String key, String value) {
        extraSql.put(key, value);
    }

    /**
     * Each {key} placeholder gets its value; both pass through replaceAll, so regex characters in
     * the key and $ or \ in the value are interpreted.
     */
    protected String replaceExtraSql(String sql) {
        for (Map.Entry<String, String> entry : extraSql.entrySet()) {
            sql = replaceArg(sql, entry.getKey(), entry.getValue());
        }

        return sql;
    }

    /**
     * Strips every remaining {alphanumeric} placeholder, so unused optional slots vanish from the
     * final SQL.
     */
    protected String removeExtraArgs(final String sql) {
        return sql.replaceAll("\\{[a-z0-9A-Z]+\\}", "");
    }

    protected Boolean isFieldToIgnore(String fieldName) {
        return listFieldsToIgnore.contains(fieldName);
    }

    /**
     * Hook for subclasses; query fragments and argument maps both use it, so the names must match
     * between them.
     */
    protected String getParamName(T o, String fieldName) {
        return fieldName;
    }

    protected boolean hasAnnotationMetaData(Field field) {
        if (field.getAnnotation(ColumnMetaData.class) != null) {
            return true;
        }
        return false;
    }

    protected boolean hasContent(T o, Field field, Class<T> clase) {
        Object content = getContent(o, field, clase);
        // Null and empty text count as unset and produce neither a fragment nor an argument.
        if (content == null || content.toString().equals("")) {
            return false;
        }
        return true;
    }

    protected Object getContent(T o, Field field, Class clase) {
        Object result = null;

        Class[] partypes = new Class[0];
        Method getValueFieldMethod = null;
        Object arglist[] = new Object[0];

        try {
            // Getter is get plus the capitalised name, with no arguments; when it is absent or
            // fails, the error is raised, so no condition or value is silently dropped.
            getValueFieldMethod = clase.getMethod(
                    new StringBuilder("get").append(field.getName().substring(0, 1).toUpperCase()).append(field.getName().substring(1)).toString(),
                    partypes);
            result = getValueFieldMethod.invoke(o, arglist);
        } catch (Exception e) {
            throw new IllegalStateException(new StringBuilder("Error intentando generar query del objeto: ").append(o.getClass()).toString(), e);
        }

        return result;
    }

    protected Map<String, Object> getArgsFieldsFilled(T o, Class clase) {
        Map<String, Object> args = new HashMap<String, Object>();

        // Superclass fields are read too, as the query fragments include them.
        if (clase.getSuperclass() != Object.class) {
            args.putAll(getArgsFieldsFilled(o, clase.getSuperclass()));
        }
        Field[] fieldlist = clase.getDeclaredFields();

        for (Field field : fieldlist) {
            if (hasAnnotationMetaData(field) && hasContent(o, field, clase)) {
                args.put(getParamName(o, field.getName()), getArgValue(o, field.getAnnotation(ColumnMetaData.class).operatorType(), getContent(o, field, clase)));
            }
        }
        return args;
    }

    protected Object getArgValue(T o, OperatorType searchPolicy, Object value) {
        // Strings are upper-cased and wrapped with the operator's field sides: EQUALS on ana gives
        // ANA, and LIKE gives %ANA%. Other types pass unchanged.
        if (value instanceof String) {
            return new StringBuilder(searchPolicy.getLeftSideField()).append(((String) value).toUpperCase()).append(searchPolicy.getRightSideField()).toString();
        }

        return value;
    }

    protected String replaceArg(String msg, String key, String value) {
        return msg.replaceAll(new StringBuilder("\\{").append(key).append("\\}").toString(), new StringBuilder().append(value).toString());
    }
}
