package it.tallarel.android.fenix.data.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one CREATE TABLE statement. Column flags are a bit mask: 1 PRIMARY KEY, 2 AUTOINCREMENT,
 * 4 NOT NULL, 8 UNIQUE (so 3 = INTEGER PRIMARY KEY AUTOINCREMENT, 12 = NOT NULL UNIQUE).
 */
public class CreateBuilder {

    private final String mTableName;
    private final List<String> mColumns = new ArrayList<String>();
    private final List<String> mPrimaryKey = new ArrayList<String>();
    private final List<String> mUnique = new ArrayList<String>();

    public CreateBuilder(String tableName) {
        mTableName = tableName;
    }

    public CreateBuilder addColumn(String name, String type) {
        return addColumn(name, type, 0);
    }

    /**
     * Flag 2 alone adds nothing, because AUTOINCREMENT is written only when 1 is set too. For
     * example, flags 5 gives "name TYPE PRIMARY KEY NOT NULL".
     */
    public CreateBuilder addColumn(String name, String type, int flags) {
        StringBuilder b = new StringBuilder(name).append(' ').append(type);
        if ((flags & 1) != 0) b.append(" PRIMARY KEY");
        if ((flags & 3) == 3) b.append(" AUTOINCREMENT");
        if ((flags & 4) != 0) b.append(" NOT NULL");
        if ((flags & 8) != 0) b.append(" UNIQUE");
        mColumns.add(b.toString());
        return this;
    }

    /** Each call adds one column to the table's (composite) primary key. */
    public CreateBuilder addPrimaryKeyColumn(String name) {
        mPrimaryKey.add(name);
        return this;
    }

    /** Adds a table-level UNIQUE constraint over the given columns. */
    public CreateBuilder addUniqueColumns(String... names) {
        mUnique.add(join(names));
        return this;
    }

    /**
     * The order is columns, then the table primary key, then each UNIQUE group. For example, table
     * t with columns a and b and primary key a gives "CREATE TABLE t (a INTEGER, b TEXT, PRIMARY
     * KEY (a))".
     */
    public String build() {
        StringBuilder b = new StringBuilder("CREATE TABLE ").append(mTableName).append(" (");
        b.append(join(mColumns.toArray(new String[mColumns.size()])));
        if (!mPrimaryKey.isEmpty()) {
            b.append(", PRIMARY KEY (").append(join(mPrimaryKey.toArray(new String[mPrimaryKey.size()]))).append(')');
        }
        for (String u : mUnique) {
            b.append(", UNIQUE (").append(u).append(')');
        }
        return b.append(')').toString();
    }

    /**
     * Comma and space separated. An empty array gives an empty string.
     */
    private static String join(String[] parts) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) b.append(", ");
            b.append(parts[i]);
        }
        return b.toString();
    }

}
