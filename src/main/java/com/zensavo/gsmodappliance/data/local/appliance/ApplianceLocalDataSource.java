/*
 * Keeps appliances in a Realm database reached through ApplianceApi's shared instance and hands
 * them back as detached copies. addAppliances replaces the whole table asynchronously. Each read
 * opens a Realm, queries it, copies the results out with copyFromRealm and closes it, so callers
 * never hold live Realm objects. List reads come back sorted by SORT_BY_CONNECTIVITY.
 */
package com.zensavo.gsmodappliance.data.local.appliance;

import com.zensavo.gsmodappliance.api.ApplianceApi;
import com.zensavo.gsmodappliance.data.appliance.ApplianceDataSource;
import com.zensavo.gsmodappliance.data.model.appliance.Appliance;
import com.zensavo.gsmodappliance.data.model.appliance.ApplianceConnectionType;
import com.zensavo.gsmodappliance.data.model.appliance.ApplianceFamily;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class ApplianceLocalDataSource implements ApplianceDataSource {

	/**
	 * Appliances with any connection type other than NONE sort before unconnected ones, and each
	 * group is ordered by id. For example, a connected "b" comes before an unconnected "a", and
	 * two connected ids "b" and "a" end up as "a", "b".
	 */
	private static final Comparator<Appliance> SORT_BY_CONNECTIVITY = (appliance, otherAppliance) -> {
		boolean conn1 = appliance.getConnectionType() != ApplianceConnectionType.NONE;
		boolean conn2 = otherAppliance.getConnectionType() != ApplianceConnectionType.NONE;

		if (conn1 && !conn2) {
			return -1;
		} else if (!conn1 && conn2) {
			return 1;
		} else {
			return appliance.getId().compareTo(otherAppliance.getId());
		}
	};

	@Override
	public void addAppliances(final List<Appliance> appliances, final ApplianceListCallback callback) {

		Realm realm = ApplianceApi.getInstance().getRealm();

		// The transaction first deletes every stored appliance, so the given list replaces the
		// table rather than merging into it. Both the success and the error callback close the
		// Realm obtained above.
		realm.executeTransactionAsync(realm1 -> {
			realm1.delete(Appliance.class);
			realm1.copyToRealm(appliances);
		}, () -> {
			realm.close();
			Timber.d("addAppliances : %s", appliances);
			if (callback != null) {
				callback.onSuccess(appliances);
			}
		}, error -> {
			realm.close();
			if (callback != null) {
				callback.onFailure(error);
			}
		});
	}

	@Override
	public void getApplianceById(String applianceId, ApplianceCallback callback) {
		Realm realm = ApplianceApi.getInstance().getRealm();
		Appliance appliance = realm.where(Appliance.class).equalTo("id", applianceId).findFirst();

		// An unknown id reports success with null rather than a failure.
		if (appliance == null) {
			callback.onSuccess(null);
		} else {
			callback.onSuccess(realm.copyFromRealm(appliance));
		}
		realm.close();
	}

	@Override
	public Appliance getApplianceById(String applianceId) {
		Realm realm = ApplianceApi.getInstance().getRealm();
		Appliance appliance = realm.where(Appliance.class).equalTo("id", applianceId).findFirst();

		if (appliance == null) {
			realm.close();
			return null;
		} else {
			// The copy is taken before closing, because a managed object cannot be read once its
			// Realm is closed.
			Appliance copy = realm.copyFromRealm(appliance);
			realm.close();
			return copy;
		}
	}

	@Override
	public void getAppliances(ApplianceListCallback callback) {
		Realm realm = ApplianceApi.getInstance().getRealm();
		RealmResults<Appliance> results = realm.where(Appliance.class).findAll();

		// Results are copied out before the Realm closes, and the sort then runs on the detached
		// list.
		List<Appliance> appliances = realm.copyFromRealm(results);
		realm.close();
		Collections.sort(appliances, SORT_BY_CONNECTIVITY);
		callback.onSuccess(appliances);
	}

	@Override
	public void getAppliancesForDomain(String domain, ApplianceListCallback callback) {
		List<Appliance> appliances = new ArrayList<>();
		Realm realm = ApplianceApi.getInstance().getRealm();
		RealmResults<Appliance> results = realm.where(Appliance.class).findAll();

		for (Appliance appliance : results) {
			// The first domain is matched case-insensitively, and a null domain argument throws
			// here.
			if (domain.equalsIgnoreCase(appliance.getFirstDomain())) {
				appliances.add(realm.copyFromRealm(appliance));
			}
		}
		realm.close();

		Collections.sort(appliances, SORT_BY_CONNECTIVITY);
		callback.onSuccess(appliances);
	}

	@Override
	public void getAppliancesForFamily(String familyId, ApplianceListCallback callback) {
		List<Appliance> appliances = new ArrayList<>();
		Realm realm = ApplianceApi.getInstance().getRealm();
		RealmResults<Appliance> results = realm.where(Appliance.class).findAll();

		for (Appliance appliance : results) {
			ApplianceFamily family = appliance.getApplianceFamily();
			// Appliances with no family are skipped, and the family id must match exactly.
			if (family != null && family.getId().equals(familyId)) {
				appliances.add(realm.copyFromRealm(appliance));
			}
		}
		realm.close();

		Collections.sort(appliances, SORT_BY_CONNECTIVITY);
		callback.onSuccess(appliances);
	}

	@Override
	public void clearCache() {
		Realm realm = ApplianceApi.getInstance().getRealm();

		// This is a synchronous version of the delete in addAppliances and runs on the calling
		// thread.
		realm.beginTransaction();
		realm.delete(Appliance.class);
		realm.commitTransaction();
		realm.close();
	}
}
