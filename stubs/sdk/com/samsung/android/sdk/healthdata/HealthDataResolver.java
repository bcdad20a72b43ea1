/*
 * Part of the stand-in for the Samsung Health SDK (not served by any registry here): the members
 * the app calls. See HealthDataStore.
 */
package com.samsung.android.sdk.healthdata;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;

import java.util.Map;

public class HealthDataResolver {

	public static abstract class Filter {
		abstract boolean matches(Map<String, Object> record);

		public static Filter and(final Filter first, final Filter... more) {
			return new Filter() {
				boolean matches(Map<String, Object> record) {
					for (Filter f : more) {
						if (!f.matches(record)) {
							return false;
						}
					}
					return first.matches(record);
				}
			};
		}

		public static Filter greaterThanEquals(final String property, final Long value) {
			return new Filter() {
				boolean matches(Map<String, Object> record) {
					return record.get(property) != null && ((Number) record.get(property)).longValue() >= value;
				}
			};
		}

		public static Filter lessThanEquals(final String property, final Long value) {
			return new Filter() {
				boolean matches(Map<String, Object> record) {
					return record.get(property) != null && ((Number) record.get(property)).longValue() <= value;
				}
			};
		}
	}

	public static class ReadRequest {
		String dataType;
		String[] properties;
		Filter filter;

		public static class Builder {
			private final ReadRequest request = new ReadRequest();

			public Builder setDataType(String dataType) {
				request.dataType = dataType;
				return this;
			}

			public Builder setProperties(String[] properties) {
				request.properties = properties;
				return this;
			}

			public Builder setFilter(Filter filter) {
				request.filter = filter;
				return this;
			}

			public ReadRequest build() {
				return request;
			}
		}
	}

	public static class ReadResult {
		final Cursor cursor;

		ReadResult(Cursor cursor) {
			this.cursor = cursor;
		}

		public Cursor getResultCursor() {
			return cursor;
		}
	}

	public HealthDataResolver(HealthDataStore store, Handler handler) {
	}

	/** The store's records of the request's type that pass its filter, in the requested columns. */
	public HealthResultHolder<ReadResult> read(ReadRequest request) {
		MatrixCursor c = new MatrixCursor(request.properties);
		synchronized (HealthDataStore.class) {
			for (Map<String, Object> r : HealthDataStore.records) {
				if (request.dataType.equals(r.get("data_type")) && (request.filter == null || request.filter.matches(r))) {
					Object[] row = new Object[request.properties.length];
					for (int i = 0; i < row.length; i++) {
						row[i] = r.get(request.properties[i]);
					}
					c.addRow(row);
				}
			}
		}
		return new HealthResultHolder<ReadResult>(new ReadResult(c));
	}
}
