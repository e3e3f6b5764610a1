package sms.framework.jdbc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * Mapper generico de SQL a bean para que pueda ser usado en cualquier caso
 * @param <T> Tipo del bean
 */
public class GenericRowMapper<T> implements RowMapper<T> {

    private static final Log LOGGER = LogFactory.getLog(GenericRowMapper.class);

    /** Valor del modificador de las constantes private static final */
    private static final int FIELD_PRIVATE_CONSTANTS = Modifier.PRIVATE | Modifier.STATIC | Modifier.FINAL;
    /** Valor del modificador de las constantes protected static final */
    private static final int FIELD_PROTECTED_CONSTANTS = Modifier.PROTECTED | Modifier.STATIC | Modifier.FINAL;
    /** Clases soportadas por el mapper */
    private Set<Class> clasesSoportadas;
    private Class<T> clase;
    /**
     * Filled from the first result set seen and reused for every later row, so one instance serves
     * one column layout.
     */
    private Set<String> columnsNames;
    /** Map con los nombres de las clases que presentan distinto nombre de getter con respecto al nombre de su clase */
    private Map<String, String> nombresGetter;

    public GenericRowMapper() {
        inicializarMapaNombresGetter();
    }

    public GenericRowMapper(Class<T> clase) {
        this.clase = clase;
        inicializarMapaNombresGetter();
    }

    /**
     * ResultSet getter suffixes that differ from the simple class name: Integer reads through
     * getInt, and Date through getTimestamp, whose result a Date setter accepts.
     */
    private void inicializarMapaNombresGetter() {
        nombresGetter = new HashMap<String, String>();
        nombresGetter.put("Integer", "Int");
        nombresGetter.put("Date", "Timestamp");
    }

    @SuppressWarnings(value = "unchecked")
    public T mapRow(ResultSet rs, int rowNum) throws SQLException {
        // Any reflection or SQL failure surfaces as IllegalStateException.
        try {
            T retobj = clase.newInstance();
            return cargaAtributos(retobj, clase, rs);
        } catch (Exception e) {
            throw new IllegalStateException("Error cargando atributos", e);
        }
    }

    @SuppressWarnings(value = "unchecked")
    private T cargaAtributos(T objeto, Class<?> clase, ResultSet rs) {

        // Superclass fields are loaded first, so a subclass setter for the same column runs last.
        if (clase.getSuperclass() != Object.class) {
            cargaAtributos(objeto, clase.getSuperclass(), rs);
        }

        Field[] fieldlist = clase.getDeclaredFields();
        try {
            for (Field fld : fieldlist) {
                // A field is set only when its type is supported, it is not a private or
                // protected static final constant, and its upper-cased name is among the columns.
                if (isClaseSoportada(fld.getType())
                        && fld.getModifiers() != FIELD_PRIVATE_CONSTANTS
                        && fld.getModifiers() != FIELD_PROTECTED_CONSTANTS
                        && hasColumn(rs, fld.getName())) {
                    Method meth = null;
                    Class[] partypes = new Class[1];
                    partypes[0] = fld.getType();
                    // Setter is set plus the capitalised field name, taking exactly the field
                    // type, e.g. fechaAlta gives setFechaAlta(Date); if it is absent, the whole
                    // row fails.
                    meth = clase.getMethod(
                            new StringBuilder("set").append(fld.getName().substring(0, 1).toUpperCase()).append(fld.getName().substring(1)).toString(),
                            partypes);
                    Object arglist[] = new Object[1];
                    Object arglistResultSet[] = new Object[1];
                    arglistResultSet[0] = fld.getName();
                    Method methodResultSet = ResultSet.class
                            .getMethod(new StringBuilder("get").append(getNombreGetter(fld)).toString(), String.class);
                    // getInt, getLong, getDouble and getFloat return 0 for SQL NULL, so wasNull
                    // turns that 0 back into null.
                    arglist[0] = methodResultSet.invoke(rs, arglistResultSet);
                    if (rs.wasNull()) {
                        arglist[0] = null;
                    }
                    meth.invoke(objeto, arglist);
                }
            }
            return objeto;
        } catch (Exception e) {
            throw new IllegalStateException("Error tratando campos por reflexi\u00f3n", e);
        }
    }

    private String getNombreGetter(Field fld) {
        if (nombresGetter.containsKey(fld.getType().getSimpleName())) {
            return nombresGetter.get(fld.getType().getSimpleName());
        }
        return fld.getType().getSimpleName();
    }

    private Boolean isClaseSoportada(Class clase) {
        if (clasesSoportadas == null) {
            clasesSoportadas = new HashSet<Class>();
            clasesSoportadas.add(String.class);
            clasesSoportadas.add(Long.class);
            clasesSoportadas.add(Integer.class);
            clasesSoportadas.add(Double.class);
            clasesSoportadas.add(Float.class);
            clasesSoportadas.add(Date.class);
            clasesSoportadas.add(BigDecimal.class);
        }

        return clasesSoportadas.contains(clase);
    }

    private boolean hasColumn(ResultSet rs, String columnName)
            throws SQLException {
        if (columnsNames == null) {
            columnsNames = new HashSet<String>();

            ResultSetMetaData rsmd = rs.getMetaData();
            int columns = rsmd.getColumnCount();
            for (int i = 1; i <= columns; i++) {
                columnsNames.add(rsmd.getColumnName(i));
            }
        }

        // Column names are compared exactly as the driver reports them, so a lower-case column
        // label never matches.
        return columnsNames.contains(columnName.toUpperCase());
    }
}
