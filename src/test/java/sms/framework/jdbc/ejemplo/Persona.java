/*
 * Sample bean mapped to PERSONA and used by both the example and the tests. Each annotated field
 * names its column and, for NOMBRE, the operator that filters use.
 */
package sms.framework.jdbc.ejemplo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import sms.framework.jdbc.ColumnMetaData;
import sms.framework.jdbc.OperatorType;

/**
 * Bean de ejemplo mapeado a la tabla PERSONA; cada columna se llama como su field en mayusculas
 */
public class Persona implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Wrapper types let every field stay null, and a null field is left out of filters, SET
     * clauses and insert arguments.
     */
    @ColumnMetaData(name = "ID")
    private Long id;
    /**
     * LIKE makes a filter value match anywhere in the name, e.g. "ana" becomes %ANA%.
     */
    @ColumnMetaData(name = "NOMBRE", operatorType = OperatorType.LIKE)
    private String nombre;
    @ColumnMetaData(name = "ESTADO")
    private String estado;
    @ColumnMetaData(name = "EDAD")
    private Integer edad;
    /**
     * The column name drops the camel case of fechaAlta; the mapper finds it only through this
     * name.
     */
    @ColumnMetaData(name = "FECHAALTA")
    private Date fechaAlta;
    @ColumnMetaData(name = "IMPORTE")
    private BigDecimal importe;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public Integer getEdad() {
        return edad;
    }

    public void setEdad(Integer edad) {
        this.edad = edad;
    }

    public Date getFechaAlta() {
        return fechaAlta;
    }

    public void setFechaAlta(Date fechaAlta) {
        this.fechaAlta = fechaAlta;
    }

    public BigDecimal getImporte() {
        return importe;
    }

    public void setImporte(BigDecimal importe) {
        this.importe = importe;
    }

    /**
     * Printed by Ejemplo after each query and update.
     */
    @Override
    public String toString() {
        return new StringBuilder("Persona[id=").append(id).append(", nombre=").append(nombre).append(", estado=").append(estado)
                .append(", edad=").append(edad).append(", fechaAlta=").append(fechaAlta).append(", importe=").append(importe)
                .append("]").toString();
    }
}
