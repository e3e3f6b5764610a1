package sms.framework.jdbc;

/**
 * Tipo de criterio de busqueda en la query
 */
public enum OperatorType {

    /**
     * Field sides wrap the bound value and operator sides wrap the placeholder: LIKE on ana binds
     * %ANA%, and IN gives COL IN (:p).
     */
    EQUALS("=", "", "", "", ""),
    LIKE(" LIKE ", "%", "%", "", ""),
    IN(" IN ", "", "", "(", ")");
    private String operador;
    private String leftSideField;
    private String rightSideField;
    private String leftSideOperator;
    private String rightSideOperator;

    /**
     * Constructor basado en uso como enum
     * @param operador Operador a usar en la query, por ejemplo ' IN ', '='
     * @param leftSideField Elemento a anteponer al valor
     * @param rightSideField Elemento a posponer al valor
     * @param leftSideOperator Elemento a anteponer al parametro en la query
     * @param rightSideOperator Elemento a posponer al parametro en la query
     */
    private OperatorType(String operador, String leftSideField, String rightSideField, String leftSideOperator, String rightSideOperator) {
        // Constructor parameters come in a different order from the field declarations; field
        // sides are passed before operator sides.
        this.operador = operador;
        this.leftSideField = leftSideField;
        this.leftSideOperator = leftSideOperator;
        this.rightSideOperator = rightSideOperator;
        this.rightSideField = rightSideField;
    }

    public String getOperator() {
        return operador;
    }

    public String getLeftSideField() {
        return leftSideField;
    }

    public String getRightSideField() {
        return rightSideField;
    }

    public String getLeftSideOperator() {
        return leftSideOperator;
    }

    public String getRightSideOperator() {
        return rightSideOperator;
    }
}
