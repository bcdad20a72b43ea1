/*
 * Part of the stand-in for the Samsung Health SDK (not served by any registry here): the members
 * the app calls. See HealthDataStore.
 */
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HealthPermissionManager {

	public enum PermissionType {
		READ
	}

	public static class PermissionKey {
		final String dataType;
		final PermissionType type;

		public PermissionKey(String dataType, PermissionType type) {
			this.dataType = dataType;
			this.type = type;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof PermissionKey && ((PermissionKey) o).dataType.equals(dataType) && ((PermissionKey) o).type == type;
		}

		@Override
		public int hashCode() {
			return dataType.hashCode() * 31 + type.hashCode();
		}
	}

	public static class PermissionResult {
		final Map<PermissionKey, Boolean> map;

		PermissionResult(Map<PermissionKey, Boolean> map) {
			this.map = map;
		}

		public Map<PermissionKey, Boolean> getResultMap() {
			return map;
		}
	}

	public HealthPermissionManager(HealthDataStore store) {
	}

	/** This store grants reading step counts, and nothing else. */
	public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
		Map<PermissionKey, Boolean> map = new HashMap<PermissionKey, Boolean>();
		for (PermissionKey k : keys) {
			map.put(k, k.dataType.equals(HealthDataStore.STEP_COUNT) && k.type == PermissionType.READ);
		}
		return map;
	}

	public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys, android.app.Activity activity) {
		return new HealthResultHolder<PermissionResult>(new PermissionResult(isPermissionAcquired(keys)));
	}
}
