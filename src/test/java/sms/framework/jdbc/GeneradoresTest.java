/*
 * Tests each generator, the row mapper and the argument builder against its own in-memory H2
 * database holding the three sample people. Most tests fill a filter bean, let a generator produce
 * the SQL and its named arguments, and assert the exact SQL text. They then run that SQL and
 * compare the returned names. The only state shared between tests is the static counter that names
 * each database. Calls follow one order: build, add restrictions or ignored fields, read the
 * query, then read the arguments.
 */
package sms.framework.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import sms.framework.jdbc.ejemplo.Ejemplo;
import sms.framework.jdbc.ejemplo.Persona;

/**
 * Cada trabajo de la libreria sobre H2 en memoria, con las tres personas del ejemplo: 1 ANA ALTA, 2 JUANA BAJA, 3 MARIANO ALTA
 */
class GeneradoresTest {

    /**
     * Static so the count survives JUnit's new instance per test. Every database is kept alive
     * with DB_CLOSE_DELAY=-1, so reusing a name would hit the existing PERSONA table.
     */
    private static int bases;
    private NamedParameterJdbcTemplate jdbc;

    /** Subclase para el mapeo de fields heredados; nota no tiene columna en PERSONA */
    static class PersonaConNota extends Persona {
        protected String nota;

        public String getNota() {
            return nota;
        }

        public void setNota(String nota) {
            this.nota = nota;
        }
    }

    /**
     * Private field with no setter; mapRow expects mapping a NOMBRE column into it to throw
     * IllegalStateException.
     */
    static class SinSetter {
        private String nombre;
    }

    @BeforeEach
    void crearBaseDeDatos() {
        // Pre-increment gives test1, test2, … so each test starts from the same three rows.
        jdbc = Ejemplo.crearBaseDeDatos("test" + ++bases);
    }

    /**
     * Maps each row to Persona and keeps only the name, so assertions compare name lists in the
     * order the query returns them.
     */
    private List<String> buscar(String sql, Map<String, Object> args) {
        return jdbc.query(sql, args, new GenericRowMapper<Persona>(Persona.class)).stream()
                .map(Persona::getNombre).collect(Collectors.toList());
    }

    /**
     * Asserts the generated text before running it, so a wrong query fails on the string rather
     * than in H2.
     */
    private List<String> buscar(SqlWhereQueryGenerator<Persona> select, String sqlEsperada) {
        String sql = select.getQuery();
        assertEquals(sqlEsperada, sql);
        return buscar(sql, select.getArgs());
    }

    @Test
    void whereConLikeYEquals() {
        Persona filtro = new Persona();
        filtro.setNombre("ana");
        filtro.setEstado("alta");
        SqlWhereQueryGenerator<Persona> select = new SqlWhereQueryGenerator<Persona>(filtro, "SELECT * FROM PERSONA {whereClause}");

        // Expects string values in upper case and LIKE values wrapped in %: "ana" becomes "%ANA%",
        // "alta" becomes "ALTA".
        assertEquals(Map.of("nombre", "%ANA%", "estado", "ALTA"), select.getArgs());
        assertEquals(List.of("ANA"), buscar(select, "SELECT * FROM PERSONA WHERE NOMBRE LIKE :nombre AND ESTADO=:estado"));
        // A subclass instance is read for the fields it inherits; only estado is set, so only
        // ESTADO appears.
        PersonaConNota heredado = new PersonaConNota();
        heredado.setEstado("baja");
        assertEquals(List.of("JUANA"), buscar(new SqlWhereQueryGenerator<Persona>(heredado, "SELECT * FROM PERSONA {whereClause}"),
                "SELECT * FROM PERSONA WHERE ESTADO=:estado"));
    }

    @Test
    void restriccionIn() {
        SqlWhereQueryGenerator<Persona> select = new SqlWhereQueryGenerator<Persona>(new Persona(), "SELECT * FROM PERSONA {whereClause}");
        // The whole list is bound to one :id; NamedParameterJdbcTemplate expands a collection into
        // (?, ?).
        select.addRestriction("id", OperatorType.IN, List.of(2L, 3L));

        assertEquals(List.of("JUANA", "MARIANO"), buscar(select, "SELECT * FROM PERSONA WHERE ID IN (:id)"));
        assertThrows(IllegalArgumentException.class, () -> select.addRestriction(null, OperatorType.IN, List.of(1L)));
        assertThrows(IllegalArgumentException.class, () -> select.addRestriction("id", null, List.of(1L)));
        assertThrows(IllegalArgumentException.class, () -> select.addRestriction("id", OperatorType.IN, null));
    }

    @Test
    void campoIgnorado() {
        Persona filtro = new Persona();
        filtro.setNombre("ana");
        filtro.setEstado("baja");
        SqlWhereQueryGenerator<Persona> select = new SqlWhereQueryGenerator<Persona>(filtro, "SELECT * FROM PERSONA {whereClause}");
        // Dropping estado removes the 'baja' filter, so %ANA% matches both ANA and JUANA.
        select.addFieldToIgnore("estado");

        assertEquals(List.of("ANA", "JUANA"), buscar(select, "SELECT * FROM PERSONA WHERE NOMBRE LIKE :nombre"));
    }

    @Test
    void sqlExtraYHuecosSinRellenar() {
        SqlWhereQueryGenerator<Persona> select = new SqlWhereQueryGenerator<Persona>(new Persona(),
                "SELECT * FROM PERSONA {whereClause} {orderBy} {limite}");
        select.addExtraSql("orderBy", "ORDER BY ID DESC");

        // An empty bean yields no WHERE, and the unfilled {limite} becomes empty, hence the double
        // space and the trailing space.
        assertEquals(List.of("MARIANO", "JUANA", "ANA"), buscar(select, "SELECT * FROM PERSONA  ORDER BY ID DESC "));
    }

    @Test
    void update() {
        Persona cambios = new Persona();
        cambios.setEstado("baja");
        cambios.setImporte(new BigDecimal("99.90"));
        SqlUpdateQueryGenerator<Persona> update = new SqlUpdateQueryGenerator<Persona>(cambios, "UPDATE PERSONA {setClause} WHERE ID = :id");
        String sql = update.getQuery();
        Map<String, Object> args = update.getArgs();
        // The returned map must be mutable, because :id comes from the base SQL and not from the
        // bean.
        args.put("id", 1L);

        // SET fragments are written "= :" with a space, unlike the WHERE fragments.
        assertEquals("UPDATE PERSONA SET ESTADO= :estado, IMPORTE= :importe WHERE ID = :id", sql);
        assertEquals(1, jdbc.update(sql, args));
        assertEquals(List.of("ANA"), buscar("SELECT * FROM PERSONA WHERE ESTADO = 'BAJA' AND IMPORTE = 99.90 AND ID = 1", Map.of()));
    }

    @Test
    void mapRow() {
        // FECHAALTA fills fechaAlta through the annotation's name.
        PersonaConNota persona = jdbc.queryForObject("SELECT * FROM PERSONA WHERE ID = 1", Map.of(),
                new GenericRowMapper<PersonaConNota>(PersonaConNota.class));

        assertEquals(1L, persona.getId());
        assertEquals("ANA", persona.getNombre());
        assertEquals("ALTA", persona.getEstado());
        assertEquals(30, persona.getEdad());
        assertEquals(Ejemplo.FECHA_ALTA, persona.getFechaAlta());
        assertEquals(new BigDecimal("10.50"), persona.getImporte());
        assertNull(persona.getNota());
        // A NULL INT must come back as a null Integer, not 0.
        jdbc.update("UPDATE PERSONA SET EDAD = NULL WHERE ID = 2", Map.of());
        assertNull(jdbc.queryForObject("SELECT * FROM PERSONA WHERE ID = 2", Map.of(), new GenericRowMapper<Persona>(Persona.class)).getEdad());
        assertThrows(IllegalStateException.class,
                () -> jdbc.query("SELECT NOMBRE FROM PERSONA", Map.of(), new GenericRowMapper<SinSetter>(SinSetter.class)));
    }

    @Test
    void buildArgs() {
        Persona persona = new Persona();
        persona.setId(4L);
        persona.setNombre("LUIS");
        PersonaConNota conNota = new PersonaConNota();
        conNota.setNota("protegido");

        // Only the non-null fields id and nombre are expected as keys.
        Map<String, Object> args = GenericBuildAddArgs.build(persona);
        assertEquals(Map.of("id", 4L, "nombre", "LUIS"), args);
        assertEquals(Map.of("nota", "protegido"), GenericBuildAddArgs.build(conNota));
        assertEquals(1, jdbc.update("INSERT INTO PERSONA (ID, NOMBRE) VALUES (:id, :nombre)", args));
        assertEquals(List.of("LUIS"), buscar("SELECT * FROM PERSONA WHERE ID = 4", Map.of()));
    }

    @Test
    void baseConWhereOSet() {
        Persona filtro = new Persona();
        filtro.setEstado("alta");

        // The base already has WHERE, so the fragment is joined with AND; only MARIANO is ALTA and
        // over 40.
        assertEquals(List.of("MARIANO"), buscar(new SqlWhereQueryGenerator<Persona>(filtro, "SELECT * FROM PERSONA WHERE EDAD > 40 {whereClause}"),
                "SELECT * FROM PERSONA WHERE EDAD > 40  AND ESTADO=:estado"));
        // Here the base already has SET, so the fragment starts with a comma; with no WHERE, all
        // three rows change.
        SqlUpdateQueryGenerator<Persona> update = new SqlUpdateQueryGenerator<Persona>(filtro, "UPDATE PERSONA SET EDAD = 0 {setClause}");
        String sql = update.getQuery();
        assertEquals("UPDATE PERSONA SET EDAD = 0 , ESTADO= :estado", sql);
        assertEquals(3, jdbc.update(sql, update.getArgs()));
    }

    @Test
    void camposNulosOVaciosSinFragmento() {
        Persona filtro = new Persona();
        // An empty string counts as unset. The Integer 41 is bound unchanged and matches only
        // JUANA.
        filtro.setNombre("");
        filtro.setEdad(41);
        SqlWhereQueryGenerator<Persona> select = new SqlWhereQueryGenerator<Persona>(filtro, "SELECT * FROM PERSONA {whereClause}");

        assertEquals(Map.of("edad", 41), select.getArgs());
        assertEquals(List.of("JUANA"), buscar(select, "SELECT * FROM PERSONA WHERE EDAD=:edad"));
    }

    @Test
    void restriccionSustituyeValorDelBean() {
        Persona filtro = new Persona();
        filtro.setEstado("baja");
        SqlWhereQueryGenerator<Persona> select = new SqlWhereQueryGenerator<Persona>(filtro, "SELECT * FROM PERSONA {whereClause}");
        // The restriction reuses :estado, so both ESTADO clauses bind ALTA and the bean's 'baja'
        // is lost.
        select.addRestriction("estado", OperatorType.EQUALS, "alta");

        assertEquals(List.of("ANA", "MARIANO"), buscar(select, "SELECT * FROM PERSONA WHERE ESTADO=:estado AND ESTADO=:estado"));
    }
}
