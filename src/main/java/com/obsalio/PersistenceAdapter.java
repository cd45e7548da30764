/*
 * Stores and removes StorageObject items, and delivers stored items to a listener callback.
 */
package com.obsalio;

import java.util.List;

interface PersistenceAdapter {

	void fetchObjects(OnFetchCompletedListener listener);

	void saveObject(StorageObject object);

	void removeObject(StorageObject object);

	interface OnFetchCompletedListener {
		void onFetchCompleted(List<StorageObject> objectList);
	}

}
