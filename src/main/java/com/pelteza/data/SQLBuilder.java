package com.pelteza.data;

import android.text.TextUtils;

/**
 * Builds a plain SELECT for db.rawQuery: new SQLBuilder().select(..).from(..).and(..).build().
 * Conditions are joined in the order given: and(c) joins with AND, where(c, op) with the operator op;
 * the first condition opens the WHERE clause.
 */
public class SQLBuilder {
    private String[] columns;
    private String table;
    private final StringBuilder conditions = new StringBuilder();

    public SQLBuilder select(String... columns) {
        this.columns = columns;
        return this;
    }

    public SQLBuilder from(String table) {
        this.table = table;
        return this;
    }

    public SQLBuilder and(String condition) {
        return where(condition, "AND");
    }

    public SQLBuilder where(String condition, String operator) {
        if (conditions.length() > 0) {
            conditions.append(' ').append(operator).append(' ');
        }
        conditions.append(condition);
        return this;
    }

    public String build() {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(TextUtils.join(", ", columns));
        sql.append(" FROM ").append(table);
        if (conditions.length() > 0) {
            sql.append(" WHERE ").append(conditions);
        }
        return sql.toString();
    }
}
