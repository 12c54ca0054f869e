package cn.com.ralrinix.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the CREATE TABLE statement of one table from its columns, in the order they are added
 * (cursor indexes follow that order).
 */
public class TableBuilder {
    private final String tableName;
    private final Map<String, String> columns = new LinkedHashMap<String, String>();

    public TableBuilder(String tableName) {
        this.tableName = tableName;
    }

    /** Adds a column with its SQLite type and constraints, e.g. "INTEGER PRIMARY KEY AUTOINCREMENT". */
    public TableBuilder addColumn(String name, String type) {
        columns.put(name, type);
        return this;
    }

    /** "CREATE TABLE IF NOT EXISTS name (col type, ...)". */
    public String build() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        boolean first = true;
        for (Map.Entry<String, String> column : columns.entrySet()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(column.getKey()).append(' ').append(column.getValue());
            first = false;
        }
        return sb.append(')').toString();
    }
}
