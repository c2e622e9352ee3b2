/*
 * Small replacement for the com.dehuinet activerecord library that the models were written
 * against: a query over one model's table, run on MariaDB with every value as a parameter.
 */
package com.dehuinet.activerecord;

import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;
import com.dehuinet.activerecord.cache.ModelCache;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Model<T> {
	private final Class<T> type;
	private String where_sql = null;
	private Object[] where_params = new Object[0];
	private String order_sql = null;

	private Model(Class<T> type) {
		this.type = type;
	}

	public static <T> Model<T> of(Class<T> type) {
		return new Model<>(type);
	}

	public Model<T> where(String sql, Object... params) {
		this.where_sql = sql;
		this.where_params = params;
		return this;
	}

	public Model<T> order(String sql) {
		this.order_sql = sql;
		return this;
	}

	public T first() {
		List<T> rows = select(order(), " LIMIT 1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	public T last() {
		List<T> rows = select("id DESC", " LIMIT 1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<T> list() {
		return select(order(), "");
	}

	/** The page is counted from 1. */
	public List<T> paginate(int page, int per_page) {
		return select(order(), " LIMIT " + per_page + " OFFSET " + (long) (page - 1) * per_page);
	}

	/** Runs UPDATE table SET set_sql WHERE ...; the SET parameters come before the WHERE ones. */
	public int update_all(String set_sql, Object... params) {
		List<Object> all = new ArrayList<>(Arrays.asList(params));
		all.addAll(Arrays.asList(where_params));
		return execute("UPDATE " + table(type) + " SET " + set_sql + whereClause(), all, null);
	}

	/** The one value of SELECT expr FROM table WHERE ..., or null over no rows. */
	public Object queryForObject(String expr) {
		String sql = "SELECT " + expr + " FROM " + table(type) + whereClause();
		try (PreparedStatement st = prepare(sql, Arrays.asList(where_params), false);
				ResultSet rs = st.executeQuery()) {
			return rs.next() ? rs.getObject(1) : null;
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	public T findCachedById(Object id) {
		return ModelCache.fetch(cacheKey(type, id), key -> Model.of(type).where("id = ?", id).first());
	}

	public static void expireCacheKey(String key) {
		ModelCache.expire_cache(key);
	}

	/** The order given, else by id. */
	private String order() {
		return order_sql != null ? order_sql : "id";
	}

	private String whereClause() {
		return where_sql == null ? "" : " WHERE " + where_sql;
	}

	private List<T> select(String order, String limit) {
		String sql = "SELECT * FROM " + table(type) + whereClause() + " ORDER BY " + order + limit;
		List<T> rows = new ArrayList<>();
		try (PreparedStatement st = prepare(sql, Arrays.asList(where_params), false);
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				T row = type.getDeclaredConstructor().newInstance();
				read(row, rs);
				rows.add(row);
			}
			return rows;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	static String cacheKey(Class<?> type, Object id) {
		Object key = id instanceof Number ? ((Number) id).longValue() : id;
		return "/models/" + table(type) + "/" + key;
	}

	static String table(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	/** The mapped fields of each model class by column name, in declaration order. */
	private static final ClassValue<Map<String, Field>> COLUMNS = new ClassValue<>() {
		@Override
		protected Map<String, Field> computeValue(Class<?> type) {
			Map<String, Field> columns = new LinkedHashMap<>();
			for (Class<?> c = type; c != null && c != Base.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					Column col = f.getAnnotation(Column.class);
					if (col != null) {
						f.setAccessible(true);
						columns.putIfAbsent(col.name(), f);
					}
				}
			}
			return Collections.unmodifiableMap(columns);
		}
	};

	static Map<String, Field> columns(Class<?> type) {
		return COLUMNS.get(type);
	}

	static void read(Object row, ResultSet rs) throws SQLException, IllegalAccessException {
		for (Map.Entry<String, Field> e : columns(row.getClass()).entrySet()) {
			Field f = e.getValue();
			Class<?> t = f.getType();
			Object value;
			if (t == long.class || t == Long.class) {
				value = rs.getLong(e.getKey());
			} else if (t == int.class || t == Integer.class) {
				value = rs.getInt(e.getKey());
			} else if (t == boolean.class) {
				value = rs.getBoolean(e.getKey());
			} else {
				value = rs.getObject(e.getKey(), t);
			}
			if (rs.wasNull() && !t.isPrimitive()) {
				value = null;
			}
			f.set(row, value);
		}
	}

	/** Runs a statement; where id_holder is given, puts the generated key into its id. */
	static int execute(String sql, List<Object> params, Base id_holder) {
		try (PreparedStatement st = prepare(sql, params, id_holder != null)) {
			int rows = st.executeUpdate();
			if (id_holder != null) {
				try (ResultSet keys = st.getGeneratedKeys()) {
					keys.next();
					columns(id_holder.getClass()).get("id").setLong(id_holder, keys.getLong(1));
				}
			}
			return rows;
		} catch (SQLException | IllegalAccessException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	static PreparedStatement prepare(String sql, List<Object> params, boolean keys) throws SQLException {
		Connection conn = StoreManager.connection();
		PreparedStatement st = keys ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
				: conn.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			st.setObject(i + 1, params.get(i));
		}
		return st;
	}
}
