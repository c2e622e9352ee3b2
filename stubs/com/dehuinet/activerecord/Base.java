/*
 * Small replacement for the com.dehuinet activerecord library that the models were written
 * against: the models' superclass, mapping their @Column fields to the row of their @Table.
 */
package com.dehuinet.activerecord;

import com.dehuinet.activerecord.cache.ModelCache;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class Base {
	private transient Set<String> changed_columns;

	public static <T> Model<T> getModel(Class<T> type) {
		return Model.of(type);
	}

	/** INSERT when id is 0, putting the generated id into id; else UPDATE every mapped column. */
	public void save() {
		List<String> names = new ArrayList<>(Model.columns(getClass()).keySet());
		names.remove("id");
		if (id() == 0) {
			String marks = String.join(", ", names.stream().map(c -> "?").toList());
			Model.execute("INSERT INTO " + Model.table(getClass()) + " (" + String.join(", ", names) + ") VALUES ("
					+ marks + ")", values(names), this);
		} else {
			update(names);
		}
		changed_columns().clear();
		expireCache();
	}

	/** Puts the value into the mapped field and remembers the column for updateAll. */
	public Base set(String column, Object value) {
		try {
			Model.columns(getClass()).get(column).set(this, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		changed_columns().add(column);
		return this;
	}

	/** UPDATEs only the columns set since the last write. */
	public void updateAll() {
		Set<String> changed = changed_columns();
		if (!changed.isEmpty()) {
			update(changed);
			changed.clear();
		}
		expireCache();
	}

	public void updateColumns(Consumer<Base> block) {
		block.accept(this);
		updateAll();
	}

	/** Reads this row again into the fields. */
	public void reload() {
		String sql = "SELECT * FROM " + Model.table(getClass()) + " WHERE id = ?";
		try (PreparedStatement st = Model.prepare(sql, List.of(id()), false); ResultSet rs = st.executeQuery()) {
			if (rs.next()) {
				Model.read(this, rs);
			}
		} catch (SQLException | IllegalAccessException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	/** Drops this row's findCachedById entry. */
	public void expireCache() {
		ModelCache.expire_cache(Model.cacheKey(getClass(), id()));
	}

	private void update(Collection<String> names) {
		List<Object> values = values(names);
		values.add(id());
		Model.execute("UPDATE " + Model.table(getClass()) + " SET " + String.join(" = ?, ", names) + " = ? WHERE id = ?",
				values, null);
	}

	private List<Object> values(Collection<String> names) {
		Map<String, Field> columns = Model.columns(getClass());
		List<Object> values = new ArrayList<>();
		for (String name : names) {
			values.add(value(columns.get(name)));
		}
		return values;
	}

	private Set<String> changed_columns() {
		if (changed_columns == null) {
			changed_columns = new LinkedHashSet<>();
		}
		return changed_columns;
	}

	private long id() {
		Object id = value(Model.columns(getClass()).get("id"));
		return id == null ? 0 : ((Number) id).longValue();
	}

	private Object value(Field f) {
		try {
			return f.get(this);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
