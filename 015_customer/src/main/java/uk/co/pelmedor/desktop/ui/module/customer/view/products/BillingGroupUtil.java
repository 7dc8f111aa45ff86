/*
 * Two lookups over a list of billing groups for one service contract. The first finds a group that
 * the contract owns as its only member. The second finds any group that lists the contract. Both
 * log the given reason at debug level, and both return null when the contract is null or nothing
 * matches.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.Optional;

import uk.co.pelmedor.crm.billingengine.model.grouped.AssociationType;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroup;
import uk.co.pelmedor.crm.billingengine.model.grouped.BillingGroupContract;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

/**
 * Helper methods for finding the billing group of a service contract.
 */
@Singleton
public class BillingGroupUtil {
	
	/**
	 * Finds a BillingGroup because a Contract is the Owner of it. And, this Contract is the only member of it.
	 */
	public BillingGroup findBillingGroupOwnedByServiceContract (String reason, ServiceContract contract, List<BillingGroup> billingGroups) {
		LoggingDomain.VIEW.debug ("finding billing group, reason: " + reason);
		// A null contract returns null without reading billingGroups. Otherwise the list must be
		// non-null.
		if (contract != null) {
			Optional<BillingGroup> optional = billingGroups.stream ()
					.filter (group -> {
						List<BillingGroupContract> contracts = group.getContracts ();
						// Groups with zero or with two or more contracts are skipped, even if this
						// contract owns them.
						if (contracts.size () == 1) {
							BillingGroupContract billingGroupContract = contracts.getFirst ();
							
							// Both conditions must hold, so a single-member group that holds this
							// contract with a type other than OWNS is not a match.
							if (billingGroupContract.getContractId ().equals (contract.getServiceContractId ()) &&
									billingGroupContract.getAssociationType ().equals (AssociationType.OWNS)) {
								LoggingDomain.VIEW.debug ("found a billing group that is owned by the contract and that only has one contract inside of it");
								return true;
							}
						}
						
						return false;
					}).findAny ();
			
			if (optional.isPresent ()) {
				LoggingDomain.VIEW.debug ("billing group found");
				return optional.get ();
			} else {
				LoggingDomain.VIEW.debug ("no billing group found");
				LoggingDomain.VIEW.debug ("contract must be inside a billing group, not showing billing tabs in drawer");
			}
		}
		return null;
	}
	
	/**
	 * Matches a group that contains the contract, whatever its association type and however many
	 * contracts the group has. The scan of a group stops at its first matching member.
	 */
	public BillingGroup findBillingGroupUsedForServiceContract (String reason, ServiceContract contract, List<BillingGroup> billingGroups) {
		LoggingDomain.VIEW.debug ("finding billing group, reason: " + reason);
		if (contract != null) {
			Optional<BillingGroup> optional = billingGroups.stream ()
					.filter (group -> {
						for (BillingGroupContract billingGroupContract : group.getContracts ()) {
							if (billingGroupContract.getContractId ().equals (contract.getServiceContractId ())) {
								LoggingDomain.VIEW.debug ("found a billing group where the contract is a member");
								return true;
							}
							
						}
						return false;
					}).findAny ();
			
			if (optional.isPresent ()) {
				LoggingDomain.VIEW.debug ("billing group found");
				return optional.get ();
			}
		}
		return null;
	}
	
}
