/*
 * Builds the sample H2 database and shows the library end to end. crearBaseDeDatos creates PERSONA
 * and inserts three people through GenericBuildAddArgs. main runs a filtered search, then an
 * update of person 1, then rereads that row. The tests reuse crearBaseDeDatos and FECHA_ALTA.
 */
package sms.framework.jdbc.ejemplo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import sms.framework.jdbc.GenericBuildAddArgs;
import sms.framework.jdbc.GenericRowMapper;
import sms.framework.jdbc.OperatorType;
import sms.framework.jdbc.SqlUpdateQueryGenerator;
import sms.framework.jdbc.SqlWhereQueryGenerator;

/**
 * Ejemplo de uso de la libreria sobre una base de datos H2 en memoria: alta, busqueda y update de personas
 */
public class Ejemplo {

    /**
     * A single fixed value for every row, so tests can compare fechaAlta exactly.
     */
    public static final Timestamp FECHA_ALTA = Timestamp.valueOf("2026-01-15 10:00:00");

    public static void main(String[] args) {
        NamedParameterJdbcTemplate jdbc = crearBaseDeDatos("ejemplo");
        GenericRowMapper<Persona> mapper = new GenericRowMapper<Persona>(Persona.class);

        Persona filtro = new Persona();
        // LIKE %AN% matches all three names, ALTA drops JUANA, and IN (1, 3) leaves ANA and
        // MARIANO.
        filtro.setNombre("an");
        filtro.setEstado("alta");
        SqlWhereQueryGenerator<Persona> select = new SqlWhereQueryGenerator<Persona>(filtro, "SELECT * FROM PERSONA {whereClause} {orderBy}");
        select.addRestriction("id", OperatorType.IN, List.of(1L, 3L));
        select.addExtraSql("orderBy", "ORDER BY ID");
        String sql = select.getQuery();
        Map<String, Object> argumentos = select.getArgs();
        System.out.println(sql);
        System.out.println(argumentos);
        for (Persona persona : jdbc.query(sql, argumentos, mapper)) {
            System.out.println(persona);
        }

        Persona cambios = new Persona();
        cambios.setEstado("baja");
        cambios.setImporte(new BigDecimal("99.90"));
        SqlUpdateQueryGenerator<Persona> update = new SqlUpdateQueryGenerator<Persona>(cambios, "UPDATE PERSONA {setClause} WHERE ID = :id");
        sql = update.getQuery();
        argumentos = update.getArgs();
        // :id is in the base SQL, so it is added by hand to the map the generator returned.
        argumentos.put("id", 1L);
        System.out.println(sql);
        System.out.println(jdbc.update(sql, argumentos) + " fila actualizada");
        System.out.println(jdbc.queryForObject("SELECT * FROM PERSONA WHERE ID = :id", Map.of("id", 1L), mapper));
    }

    /**
     * Crea la tabla PERSONA en una base H2 en memoria con ese nombre y le inserta tres personas
     */
    public static NamedParameterJdbcTemplate crearBaseDeDatos(String nombreBaseDeDatos) {
        // DriverManagerDataSource opens a new connection for each call; DB_CLOSE_DELAY=-1 keeps
        // the in-memory database and its table alive between them.
        NamedParameterJdbcTemplate jdbc = new NamedParameterJdbcTemplate(
                new DriverManagerDataSource("jdbc:h2:mem:" + nombreBaseDeDatos + ";DB_CLOSE_DELAY=-1"));
        jdbc.getJdbcTemplate().execute("CREATE TABLE PERSONA (ID BIGINT PRIMARY KEY, NOMBRE VARCHAR(50), ESTADO VARCHAR(10),"
                + " EDAD INT, FECHAALTA TIMESTAMP, IMPORTE DECIMAL(10, 2))");
        insertar(jdbc, persona(1L, "ANA", "ALTA", 30, "10.50"));
        insertar(jdbc, persona(2L, "JUANA", "BAJA", 41, "20.00"));
        insertar(jdbc, persona(3L, "MARIANO", "ALTA", 52, "30.25"));
        return jdbc;
    }

    /**
     * The named parameters match the field names that build uses as keys. All six fields are set,
     * so every parameter gets a value.
     */
    private static int insertar(NamedParameterJdbcTemplate jdbc, Persona persona) {
        return jdbc.update("INSERT INTO PERSONA (ID, NOMBRE, ESTADO, EDAD, FECHAALTA, IMPORTE)"
                + " VALUES (:id, :nombre, :estado, :edad, :fechaAlta, :importe)", GenericBuildAddArgs.build(persona));
    }

    /**
     * The amount is passed as text so the BigDecimal keeps two decimals, e.g. "10.50" as mapRow
     * expects.
     */
    private static Persona persona(Long id, String nombre, String estado, Integer edad, String importe) {
        Persona persona = new Persona();
        persona.setId(id);
        persona.setNombre(nombre);
        persona.setEstado(estado);
        persona.setEdad(edad);
        persona.setFechaAlta(FECHA_ALTA);
        persona.setImporte(new BigDecimal(importe));
        return persona;
    }
}
