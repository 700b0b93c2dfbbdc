// Stand-in for the Gotye IM client library (com.gotye.api, not available): a customer-service group as chat target.
package com.gotye.api;

public class GotyeCustomerService extends GotyeChatTarget {

	public GotyeCustomerService(long groupId) {
		super(groupId, null);
	}
}
