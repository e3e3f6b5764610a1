/*
 * Holds one extra query condition: a bean field name, the OperatorType that sets its SQL operator
 * and value wrapping, and the value to bind.
 */
package sms.framework.jdbc;

/**
 * Bean que representa una restriccion en la Query
 */
public class Restriction {

    private String fieldName;
    private OperatorType searchPolicy;
    /**
     * Bound under the field name. A String value is upper-cased and wrapped by the operator's side
     * elements when the argument map is built.
     */
    private Object value;

    public Restriction(String fieldName, OperatorType searchPolicy, Object value) {
        this.fieldName = fieldName;
        this.searchPolicy = searchPolicy;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public OperatorType getSearchPolicy() {
        return searchPolicy;
    }

    public void setSearchPolicy(OperatorType searchPolicy) {
        this.searchPolicy = searchPolicy;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
