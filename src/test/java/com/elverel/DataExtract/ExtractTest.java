/*
 * Exercises Extract, TableDefinition, Row and Table against a file in a fresh temporary folder,
 * checking each refusal by the result code carried in the thrown TableauException and checking
 * what was written by reading the file back as UTF-8 lines. One test starts a second JVM on this
 * class's main, which leaves an extract open, and then checks that the file still holds the table
 * and its row after that JVM exits.
 */
package com.elverel.DataExtract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elverel.TableauException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

public class ExtractTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void assertRefused(Result result, ThrowingRunnable call) {
		// Compares numeric codes, so a TableauException carrying a different Result still fails
		// the test.
		assertEquals(result.getValue(), assertThrows(TableauException.class, call).getResultCode());
	}

	private List<String> lines(String path) throws Exception {
		return Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
	}

	private String path() {
		// The rule gives each test its own folder, so every test starts with no file at this path,
		// and repeated calls within one test name the same file.
		return new File(folder.getRoot(), "orders.tde").getPath();
	}

	@Test
	public void createRefusesAnExistingPath() throws Exception {
		String path = path();
		// Creating and closing at once leaves the file on disk, which makes the second constructor
		// at the same path fail with FILE_EXISTS.
		new Extract(path).close();
		assertTrue(new File(path).exists());
		TableauException refusal = assertThrows(TableauException.class, () -> new Extract(path));
		assertEquals(Result.FILE_EXISTS, Result.enumForValue(refusal.getResultCode()));
		assertTrue(refusal.getMessage(), refusal.getMessage().contains(path));
	}

	@Test
	public void definitionReadsItsColumnsBack() throws Exception {
		TableDefinition definition = new TableDefinition();
		assertEquals(Collation.BINARY, definition.getDefaultCollation());
		definition.setDefaultCollation(Collation.DE);
		assertEquals(Collation.DE, definition.getDefaultCollation());
		definition.addColumn("Id", Type.INTEGER);
		definition.addColumnWithCollation("Straße", Type.UNICODE_STRING, Collation.FR_FR);
		assertEquals(2, definition.getColumnCount());
		assertEquals("Straße", definition.getColumnName(1));
		assertEquals(Type.UNICODE_STRING, definition.getColumnType(1));
		assertEquals(Type.INTEGER, definition.getColumnType(0));
		// Index 2 is one past the last of the two columns.
		assertRefused(Result.BAD_INDEX, () -> definition.getColumnName(2));
		assertRefused(Result.BAD_INDEX, () -> definition.getColumnType(-1));
		definition.close();
	}

	@Test
	public void addTableRefusesADefinitionWithNoColumn() throws Exception {
		Extract extract = new Extract(path());
		// After this refusal the same extract still accepts a valid table, so a failed addTable
		// leaves it usable.
		assertRefused(Result.INVALID_ARGUMENT, () -> extract.addTable("Empty", new TableDefinition()));
		TableDefinition definition = new TableDefinition();
		definition.addColumn("Id", Type.INTEGER);
		extract.addTable("Orders", definition);
		extract.close();
		// Only the table's header line is written, as no row was inserted.
		assertEquals(Arrays.asList("TABLE Orders\tId:Integer"), lines(path()));
	}

	@Test
	public void rowsOfEveryTypeAreInserted() throws Exception {
		Extract extract = new Extract(path());
		TableDefinition definition = new TableDefinition();
		// Columns follow the order of Type.values(), and the indexes used by the setters below
		// rely on that order, for example 6 for the char string and 7 for the unicode string.
		for (Type type : Type.values()) {
			definition.addColumn(type.name(), type);
		}
		Table table = extract.addTable("Orders", definition);
		Row row = new Row(definition);
		row.setInteger(0, 42);
		row.setDouble(1, 2.5);
		row.setBoolean(2, true);
		row.setDate(3, 2024, 2, 29);
		row.setDateTime(4, 2024, 2, 29, 13, 5, 7, 1234);
		row.setDuration(5, 3, 4, 5, 6, 7);
		row.setCharString(6, "Jürgen");
		row.setString(7, "Jürgen");
		table.insert(row);
		// The row keeps its other values between inserts, so the second line repeats them and
		// differs only in columns 0 and 2.
		row.setNull(0);
		row.setBoolean(2, false);
		table.insert(row);
		// Column 6 is the char string column, so setString is the wrong type for it.
		assertRefused(Result.WRONG_TYPE, () -> row.setString(6, "x"));
		assertRefused(Result.WRONG_TYPE, () -> row.setInteger(1, 1));
		// Index 8 is one past the last of eight columns.
		assertRefused(Result.BAD_INDEX, () -> row.setInteger(8, 1));
		assertRefused(Result.BAD_INDEX, () -> row.setNull(-1));
		extract.close();
		List<String> lines = lines(path());
		assertEquals(3, lines.size());
		assertEquals("Orders\t42\t2.5\ttrue\t2024-02-29\t2024-02-29 13:05:07.1234\t3 04:05:06.0007\tJürgen\tJürgen", lines.get(1));
		assertEquals("Orders\tNULL\t2.5\tfalse\t2024-02-29\t2024-02-29 13:05:07.1234\t3 04:05:06.0007\tJürgen\tJürgen", lines.get(2));
	}

	@Test
	public void closeTwiceIsHarmlessAndTheFileHoldsTheRows() throws Exception {
		Extract extract = new Extract(path());
		TableDefinition definition = new TableDefinition();
		definition.addColumn("Id", Type.INTEGER);
		Row row = new Row(definition);
		row.setInteger(0, 7);
		extract.addTable("Orders", definition).insert(row);
		// The second pass closes objects that are already closed; the test passes only if that
		// throws nothing.
		for (int i = 0; i < 2; i++) {
			row.close();
			definition.close();
			extract.close();
		}
		assertEquals("Orders\t7", lines(path()).get(1));
	}

	/** Leaves an extract open with one row inserted, for the shutdown hook to close. */
	public static void main(String[] args) throws Exception {
		TableDefinition definition = new TableDefinition();
		definition.addColumn("Id", Type.INTEGER);
		Row row = new Row(definition);
		row.setInteger(0, 7);
		// The extract is never closed before main returns.
		new Extract(args[0]).addTable("Orders", definition).insert(row);
	}

	@Test
	public void shutdownClosesAnExtractLeftOpen() throws Exception {
		// The child uses the same Java home, native library path and classpath, so it loads the
		// same library and runs main with this test's path.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djna.library.path=" + System.getProperty("jna.library.path"),
				"-cp", System.getProperty("java.class.path"), ExtractTest.class.getName(), path()).inheritIO().start();
		// Exit code 0 means the child's main threw nothing.
		assertEquals(0, process.waitFor());
		assertEquals(Arrays.asList("TABLE Orders\tId:Integer", "Orders\t7"), lines(path()));
	}
}
