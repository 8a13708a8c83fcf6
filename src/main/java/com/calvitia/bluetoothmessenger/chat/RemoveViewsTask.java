/*
 * Clears the user list except its first two child views, then hides the activity's loading
 * indicator; e.g. with 5 children, 3 are removed starting at index 2.
 */
package com.calvitia.bluetoothmessenger.chat;

class RemoveViewsTask implements Runnable {

	final ReconnectCallback owner;

	RemoveViewsTask(ReconnectCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.host.userListContainer.removeViews(2, owner.host.userListContainer.getChildCount() - 2);

		owner.host.activity.hideLoading();
	}
}
