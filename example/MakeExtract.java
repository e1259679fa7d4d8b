import com.elverel.DataExtract.Collation;
import com.elverel.DataExtract.Extract;
import com.elverel.DataExtract.Row;
import com.elverel.DataExtract.Table;
import com.elverel.DataExtract.TableDefinition;
import com.elverel.DataExtract.Type;

/**
 * A caller's part end to end: creates an extract at the path given as the first argument, defines a table
 * and prints its columns, adds the table, inserts a few rows and closes the extract.
 */
public class MakeExtract {
	public static void main(String[] args) throws Exception {
		// The path must not exist yet: the constructor refuses an existing file with FILE_EXISTS,
		// so a second run needs a fresh path.
		Extract extract = new Extract(args[0]);
		TableDefinition definition = new TableDefinition();
		definition.addColumn("Id", Type.INTEGER);
		definition.addColumnWithCollation("Customer", Type.UNICODE_STRING, Collation.EN_US_CI);
		definition.addColumn("Amount", Type.DOUBLE);
		definition.addColumn("Ordered", Type.DATE);
		for (int i = 0; i < definition.getColumnCount(); i++) {
			System.out.println(definition.getColumnName(i) + ": " + definition.getColumnType(i));
		}
		Table table = extract.addTable("Extract", definition);

		String[] customers = { "Ana", "Bert", null };
		// One Row is reused for every insert. Each pass sets all four columns, so nothing carries
		// over from the previous customer.
		Row row = new Row(definition);
		for (int i = 0; i < customers.length; i++) {
			// Column indexes follow the order of the addColumn calls: 0 Id, 1 Customer, 2 Amount,
			// 3 Ordered.
			row.setInteger(0, i + 1);
			if (customers[i] == null) {
				row.setNull(1);
			} else {
				row.setString(1, customers[i]);
			}
			// Amounts come out as 19.5, 39.0 and 58.5.
			row.setDouble(2, 19.5 * (i + 1));
			row.setDate(3, 2026, 12, i + 1);
			table.insert(row);
		}
		row.close();
		definition.close();
		extract.close();
		System.out.println("Wrote " + customers.length + " rows to " + args[0]);
	}
}
